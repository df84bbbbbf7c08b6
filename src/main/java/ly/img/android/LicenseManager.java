/*
 * Keeps one active License per product, defaulting to the built-in full-feature licenses, and
 * builds replacements from text, a string resource or an asset. It also reports export counts to
 * the license domains on a background thread. UsageTracker gets its domains, token and count from
 * SdkUtils.trackExport and queries each domain's track endpoint in turn. It stores the returned
 * authorization state, and a reset edit count, in the same shared preferences that trackExport
 * increments. The static fields need SdkUtils' context to be set before this class first loads.
 */
package ly.img.android;

import android.content.Context;
import android.widget.Toast;

import com.fullstory.FS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Holds the active PESDK and VESDK licenses and the {@link AuthorizationState} reported by the tracking server.
 */
public final class LicenseManager {
  /**
   * List of internal used states for configure the Editor.
   */
  public enum AuthorizationState {
    /**
     * Default state.
     */
    UNKNOWN,

    /**
     * The tracking server accepted the licence.
     */
    AUTHORIZED,

    /**
     * The used licence do not allow usage of the PESDK.
     */
    UNAUTHORIZED
  }

  /**
   * Evaluated when the class loads, so loading LicenseManager before SdkUtils.context is set fails
   * with the RuntimeException from getContext.
   */
  public static final String PREFERENCES_NAME = SdkUtils.getContext().getPackageName() + "_authorization_preferences";
  static final String PREFERENCES_AUTHORIZATION_STATE_KEY = "authorization_state";
  static final String PREFERENCES_EDIT_COUNT_KEY = "edit_count";

  public final static LicenseVerifier verifier = new LicenseVerifier();

  /**
   * Default full-feature licenses; the static block below makes them the active ones until they
   * are replaced.
   */
  public static final License PESDK_LICENSE = new License(Product.PESDK);
  public static final License VESDK_LICENSE = new License(Product.VESDK);

  public static final int NO_INT_VALUE = -1;
  public static final int NO_DEFAULT_VALUE = -1;
  public static String licenseError = null;
  public static final String EMPTY_VALUE = "";

  public static License activePesdkLicense;
  public static License activeVesdkLicense;

  /**
   * @return Singleton instance of the {@link LicenseManager}.
   */
  public static LicenseManager getInstance() {
    // The instance is created lazily on the first call.
    if (instance == null) {
      instance = new LicenseManager();
    }
    return instance;
  }

  public static LicenseManager instance = null;

  public static final String EMPTY_STRING = "";

  static {
    activePesdkLicense = PESDK_LICENSE;
    activeVesdkLicense = VESDK_LICENSE;
  }

  /**
   * Sources are tried in this order: content text, then the string resource, then the asset name.
   * If none is given, defaultLicense is returned unchanged. Example: null content, resource id -1
   * and asset LICENSE reads the asset.
   */
  public static License createLicense(String licenseFileContent, int licenseFileResId, String assetName, License defaultLicense) {
    License license = defaultLicense;

    try {
      if (licenseFileContent != null) {
        license = new License(licenseFileContent);
      } else if (licenseFileResId != NO_DEFAULT_VALUE) {
        license = new License(SdkUtils.getContext().getString(licenseFileResId));
      } else if (assetName != null && assetName.length() > 0) {
        license = new License(License.readAssetFile(assetName));
      }
    } catch (IOException e) {
      // Only the asset path can raise IOException; it shows a toast and then stops the caller with
      // AuthorizationException.
      Toast.makeText(SdkUtils.getContext(), "Could not find \"LICENSE\" file in assets folder. Please provide one.", Toast.LENGTH_LONG).show();
      throw new AuthorizationException("Could not find \"LICENSE\" file in assets folder. Please provide one.");
    } catch (LicenseInvalidException e) {
      // Parse failures keep their message and cause.
      throw new AuthorizationException(e.getMessage(), e);
    }
    return license;
  }

  public static License getActiveLicense(Product product) {
    // Any product other than PESDK, null included, returns the VESDK license.
    if (product == Product.PESDK) {
      return activePesdkLicense;
    } else {
      return activeVesdkLicense;
    }
  }

  @Override
  public final void finalize() throws Throwable {
    super.finalize();
    // exits the process once this object is collected
    System.exit(0);
  }

  /**
   * Thread that reports the export count to the license domains.
   */
  public static final class UsageTracker extends Thread {
    public String apiToken;
    public String[] trackingUrls;
    public int editCount;

    @Override
    public void run() {
      // Domains are tried in order until one answers with JSON that holds authorized.
      for (String domain : trackingUrls) {
        AuthorizationState state;
        try {
          String url = "$DOMAIN$/track?apiKey=$API_TOKEN$&version=$VERSION$".replace("$DOMAIN$", domain)
              .replace("$API_TOKEN$", apiToken)
              .replace("$VERSION$", SdkUtils.getSdkVersion());

          // editCount is the total since the last successful report. Example: three exports with
          // every domain failing leave the stored count at 3, so the next export sends count=4.
          url += "&count=" + editCount;

          String content = ResponseReader.readUrl(new URL(url));

          JSONObject json = new JSONObject(content);
          boolean authorized = json.getBoolean("authorized");
          state = authorized ? AuthorizationState.AUTHORIZED : AuthorizationState.UNAUTHORIZED;

          // A failure to save the state is ignored and still counts as success for this domain.
          try {
            SdkUtils.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(PREFERENCES_AUTHORIZATION_STATE_KEY, state.ordinal()).apply();
          } catch (Exception ignore) {
          }
        } catch (Exception e) {
          // ignore exception and continue with next domain
          continue;
        }
        try {
          // After the first domain that succeeds, the stored count goes back to 0 and the
          // remaining domains are not contacted.
          SdkUtils.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
              .putInt(PREFERENCES_EDIT_COUNT_KEY, 0).apply();
        } catch (Exception ignore) {
        }
        break;
      }
    }

    public static final class ResponseReader extends BufferedReader {
      /**
       * Shared by every call and reset at the start of each one; lines are joined without their
       * line breaks.
       */
      public static String content = EMPTY_STRING;

      public ResponseReader(Reader in) {
        super(in);
      }

      public static String readUrl(URL callUrl) throws IOException {
        content = EMPTY_STRING;
        // Domains must be HTTP or HTTPS, since the connection is cast to HttpURLConnection. A
        // response status of 400 or above makes getInputStream throw, and the loop moves on to the
        // next domain.
        BufferedReader reader = new ResponseReader(new ResponseStreamReader(((HttpURLConnection) FS.urlconnection_wrapInstance(callUrl.openConnection())).getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
          content += line;
        }

        return content;
      }

      public static final class ResponseStreamReader extends InputStreamReader {
        public ResponseStreamReader(InputStream is) {
          super(is);
        }
      }
    }
  }
}
