/*
 * Parses a license from raw or Base64 JSON into final fields, or builds a full-feature default for
 * one product. Parsing keeps the text before the signature as signedPayload, which LicenseVerifier
 * later checks against signature. It works out expiry by comparing expires_at with the clock, and
 * posts an expiry toast to the main looper during the last 48 hours. It also merges the features
 * list with the grants implied by license versions below 2.4. hasFeature is the query used at
 * runtime, and SemVersion supplies the version parsing and ordering used both here and by the
 * verifier.
 */
package ly.img.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fullstory.FS;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds information about a license.
 */
public final class License {

  public final String[] domains;
  public final String signature;
  public final String[] appIdentifiers;
  public final String platform;
  public final String apiToken;
  public final String signedPayload;
  public final boolean enterpriseLicense;
  public final boolean trialExpired;
  public final boolean licenseExpired;
  public final String version;
  public final String minimumSdkVersion;
  public final Feature[] features;
  public final Product[] products;


  /**
   * Creates a license containing all features for given product, not doing any checks on the provided product.
   *
   * @param product given product, either PESDK or VESDK
   */
  public License(Product product) {
    this.domains = new String[]{"https://api.vendor.example"};
    this.signature = null;
    this.appIdentifiers = null;
    this.platform = "android";
    // Needs SdkUtils' context to be set already, otherwise getContext throws.
    this.apiToken = SdkUtils.getContext().getPackageName();
    this.signedPayload = null;
    this.enterpriseLicense = false;
    this.trialExpired = false;
    // licenseExpired is true here, and LicenseVerifier skips both the app identifier and the
    // signature checks for such licenses.
    this.licenseExpired = true;
    this.version = "2.4";
    this.minimumSdkVersion = null;
    // Any product other than PESDK, null included, gets the VESDK list.
    this.features = product == Product.PESDK ? PESDK_FEATURES : VESDK_FEATURES;
    this.products = new Product[]{product};
  }


  /**
   * Creates the License from a given License file content.
   *
   * @param licenseFileContent License file content as a {@link String} value
   * @throws LicenseInvalidException if the licence can not be parsed
   */
  public License(String licenseFileContent) throws LicenseInvalidException {
    licenseFileContent = licenseFileContent.trim();
    String jsonStr;

    // when the license starts with { it is raw json, otherwise base64
    if (licenseFileContent.startsWith("{")) {
      jsonStr = licenseFileContent;
      // Once a newline is present, every CR, LF and space is removed, even inside string values,
      // so the payload is handled in compact form. Single-line JSON is kept exactly as given.
      if (jsonStr.indexOf("\n") >= 0) {
        jsonStr = jsonStr.replace("\n", "").replace("\r", "").replace(" ", "");
      }
    } else {
      byte[] decodedBytes = Base64.decode(licenseFileContent, Base64.DEFAULT);
      // new String without a charset decodes the bytes with the platform default charset.
      jsonStr = new String(decodedBytes).trim();
    }

    try {
      // Get string without signature
      int x = jsonStr.indexOf("\"signature\"");
      if (x >= 0) {
        // Cuts from the character before the key up to, but not including, the last character.
        // Example: {"a":1,"signature":"S"} loses ,"signature":"S" and becomes {"a":1}.
        signedPayload = new StringBuilder(jsonStr).delete(x - 1, jsonStr.length() - 1).toString();
      } else {
        // With no signature key the payload is empty, and the getString for signature below then
        // throws, which ends in LicenseInvalidException.
        signedPayload = "";
      }

      JSONObject jsonObject = new JSONObject(jsonStr);

      signature = jsonObject.getString("signature").replace("\n", "").replace("\r", "");

      JSONArray domainsArray = jsonObject.getJSONArray("domains");
      domains = new String[domainsArray.length()];
      for (int i = 0; i < domains.length; ++i) {
        domains[i] = domainsArray.getString(i);
      }

      // Only checks that owner exists: a missing owner throws JSONException and rejects the
      // license, but the value is not stored.
      jsonObject.getString("owner");

      if (jsonObject.has("version")) {
        this.version = jsonObject.getString("version");
      } else {
        // Licenses without a version count as 2.0, which puts them on the legacy feature path
        // below.
        this.version = "2.0";
      }

      platform = jsonObject.getString("platform");
      apiToken = jsonObject.getString("api_token");

      enterpriseLicense = jsonObject.getBoolean("enterprise_license");

      if (jsonObject.has("minimum_sdk_version")) {
        minimumSdkVersion = jsonObject.getString("minimum_sdk_version");
      } else {
        minimumSdkVersion = null;
      }

      JSONArray appIdentifiersArray = jsonObject.getJSONArray("app_identifiers");
      appIdentifiers = new String[appIdentifiersArray.length()];
      for (int i = 0; i < appIdentifiersArray.length(); ++i) {
        appIdentifiers[i] = appIdentifiersArray.getString(i);
      }

      // A missing or null expires_at means the license never expires.
      long licenseExpiresAt = Long.MAX_VALUE;
      if (jsonObject.has("expires_at") && !jsonObject.isNull("expires_at")) {
        licenseExpiresAt = jsonObject.getLong("expires_at");
      }

      // expires_at is in seconds and getTime in milliseconds, so the clock is divided by 1000
      // before comparing.
      long currentTime = new Date().getTime() / 1000;

      // times are in seconds; warn during the last two days
      if (licenseExpiresAt < currentTime) {
        // Past expiry both flags are set: trialExpired makes hasFeature log, and licenseExpired
        // makes LicenseVerifier skip its identifier and signature checks.
        this.trialExpired = true;
        this.licenseExpired = true;
      } else if (licenseExpiresAt - 172800 < currentTime) {
        this.trialExpired = false;
        this.licenseExpired = false;
        // Example: expires_at 100000 seconds from now gives 100000 − 172800 < 0, so the toast is
        // posted. The Handler runs it on the main thread, which Toast needs.
        new Handler(Looper.getMainLooper()).post(new LicenseExpiryNotifier(this, licenseExpiresAt));
      } else {
        this.trialExpired = false;
        this.licenseExpired = false;
      }

      Feature[] licensedFeatures;

      try {
        // Versions below 2.4 get implied grants: a non-enterprise 2.3 license adds
        // ALLOW_CUSTOM_ASSET and WHITE_LABEL, and an enterprise one also adds NO_EXPORT_TRACKING.
        // A version that cannot be parsed gets none.
        if (SemVersion.parse(version).compareVersion(new SemVersion(2, 4, 0)) < 0) {

          if (enterpriseLicense) {
            licensedFeatures = new Feature[]{Feature.NO_EXPORT_TRACKING, Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
          } else {
            licensedFeatures = new Feature[]{Feature.ALLOW_CUSTOM_ASSET, Feature.WHITE_LABEL};
          }
        } else {
          licensedFeatures = new Feature[0];
        }
      } catch (ParseException e) {
        licensedFeatures = new Feature[0];
      }

      if (jsonObject.has("features")) {
        JSONArray featuresArray = jsonObject.getJSONArray("features");

        int firstLegacyFeatureIndex = featuresArray.length();
        // Listed features come first and the implied ones are appended after them. Example: one
        // listed feature on an enterprise 2.3 license gives four entries, that feature at index 0
        // followed by NO_EXPORT_TRACKING, ALLOW_CUSTOM_ASSET and WHITE_LABEL.
        Feature[] rawFeatureArray = new Feature[firstLegacyFeatureIndex + licensedFeatures.length];
        for (int i = 0; i < firstLegacyFeatureIndex; i++) {
          rawFeatureArray[i] = Feature.parse(featuresArray.getString(i));
        }

        System.arraycopy(licensedFeatures, 0, rawFeatureArray, firstLegacyFeatureIndex, licensedFeatures.length);

        features = rawFeatureArray;
      } else {
        // Without a features key the implied grants are dropped as well, and the empty array makes
        // hasFeature throw AuthorizationException.
        this.features = new Feature[0];
      }

      Product[] parsedProducts;
      try {
        if (jsonObject.has("products")) {
          JSONArray productsArray = jsonObject.getJSONArray("products");
          parsedProducts = new Product[productsArray.length()];

          for (int i = 0; i < productsArray.length(); ++i) {
            // fromName returns null for unknown names, so the array can hold null entries.
            parsedProducts[i] = Product.fromName(productsArray.getString(i));
          }
        } else {
          // Licenses without a products key default to PESDK only.
          parsedProducts = new Product[]{Product.PESDK};
        }
      } catch (Exception e) {
        // an unreadable product list falls back to PESDK
        parsedProducts = new Product[]{Product.PESDK};
      }
      this.products = parsedProducts;
    } catch (JSONException je) {
      // Only JSON errors are wrapped here, keeping the JSONException as the cause.
      throw new LicenseInvalidException("The license file could not be parsed.", je);
    }
  }

  /**
   * Reading a file from the assets folder of the app.
   *
   * @param assetName Name of the asset file
   * @return {@link String} content of the file
   * @throws IOException Thrown if the given asset file cannot be found
   */
  public static String readAssetFile(String assetName) throws IOException {
    // The buffer is sized from available() and filled by a single read call, then decoded as
    // UTF-8. Before init, getResources falls back to system resources.
    InputStream is = SdkUtils.getResources().getAssets().open(assetName);
    int size = is.available();
    byte[] buffer = new byte[size];
    is.read(buffer);
    is.close();

    return new String(buffer, "UTF-8");
  }

  /**
   * On every call, logs ten error lines if the trial has expired, and throws
   * AuthorizationException if features is empty. Otherwise it scans for the identical enum value.
   */
  public final boolean hasFeature(Feature feature) {
    if (trialExpired) {
      for (int i = 0; i < 10; i++) {
        FS.log_e("IMGLY", "Your trial license has expired. Please contact our sales staff at sales@vendor.example.");
      }
    }

    if (features.length == 0) {
      throw new AuthorizationException("Please update your Licence version");
    }
    for (int i = 0; i < features.length; i++) {
      if (features[i] == feature) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void finalize() throws Throwable {
    super.finalize();
    // exits the process once this object is collected
    System.exit(0);
  }

  /**
   * The full grant used by the default PESDK license. VESDK_FEATURES is the same set plus TRIM,
   * AUDIO, VIDEO_LIBRARY and COMPOSITION.
   */
  public static final Feature[] PESDK_FEATURES = new Feature[]{
      Feature.TEXT, Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC,
      Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY, Feature.TRANSFORM,
      Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.ALLOW_CUSTOM_ASSET
  };

  public static final Feature[] VESDK_FEATURES = new Feature[]{
      Feature.TRIM, Feature.TEXT,
      Feature.BRUSH, Feature.FOCUS, Feature.FRAME, Feature.MAGIC,
      Feature.CAMERA, Feature.FILTER, Feature.STICKER, Feature.OVERLAY, Feature.TRANSFORM,
      Feature.ADJUSTMENTS, Feature.TEXT_DESIGN, Feature.AUDIO, Feature.VIDEO_LIBRARY, Feature.COMPOSITION,
      Feature.ALLOW_CUSTOM_ASSET
  };

  /**
   * Representation for semantic versioning.
   * Meaning:
   * {@code Major.Minor.Patch}
   * <ul>
   * <li>Major - New release (Breaking Change)</li>
   * <li>Minor - New Feature (Backward Compatible)</li>
   * <li>Patch - Bug, Typo, Performance Fixes (Backward Compatible)</li>
   * </ul>
   */
  public static final class SemVersion implements Comparable {
    /**
     * Only the first number is required; the dots and later numbers are optional, so groups 2 and
     * 3 can match empty strings.
     */
    public static final Pattern SEMVER_PATTERN = Pattern.compile("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)");
    public final int major;
    public final int minor;
    public final int patch;

    /**
     * Holds the major, minor and patch number.
     */
    public SemVersion(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
    }

    /**
     * Return a {@link SemVersion} for a given string value.
     *
     * @param version String representation of a SemVersion
     * @return an instance of {@link SemVersion}
     * @throws ParseException if the string is not {@link SemVersion}
     */
    public static SemVersion parse(String version) throws ParseException {
      Matcher matcher = SEMVER_PATTERN.matcher(version);
      try {
        // find accepts the first digit run anywhere in the text, so v2.4.1-beta parses as 2.4.1,
        // and text without a digit ends in ParseException.
        if (matcher.find()) {
          MatchResult matchResult = matcher.toMatchResult();
          String major = matchResult.groupCount() >= 1 ? matchResult.group(1) : "1";
          String minor = matchResult.groupCount() >= 2 ? matchResult.group(2) : "0";
          String patch = matchResult.groupCount() >= 3 ? matchResult.group(3) : "0";

          // The 0 prefix turns an empty group into 0: 2.4 gives 02, 04 and 0, which is 2.4.0. A
          // digit run too large for int makes parseInt throw; that is printed and reported as
          // ParseException.
          return new SemVersion(Integer.parseInt("0" + major), Integer.parseInt("0" + minor), Integer.parseInt("0" + patch));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      throw new ParseException("Version string \"" + version + "\" is not in SemVersion Format", 0);
    }

    /**
     * Return the compare value of current {@link SemVersion} and a given one.
     *
     * @param other a given {@link SemVersion}
     * @return -1 if the current {@link SemVersion} is lower, 0 if they are the same, 1 if it is higher
     */
    public final int compareVersion(SemVersion other) {
      // Compares major, then minor, then patch: 2.3.9 against 2.4.0 returns -1 at the minor step.
      if (this.major < other.major) {
        return -1;
      } else if (this.major > other.major) {
        return 1;
      } else {
        if (this.minor < other.minor) {
          return -1;
        } else if (this.minor > other.minor) {
          return 1;
        } else {
          if (this.patch < other.patch) {
            return -1;
          } else if (this.patch > other.patch) {
            return 1;
          } else {
            return 0;
          }
        }
      }
    }

    @Override
    public int compareTo(Object o) {
      // Any argument that is not a SemVersion throws ClassCastException.
      return compareVersion((SemVersion) o);
    }
  }
}
