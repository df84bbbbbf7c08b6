/*
 * Holds the process-wide context and SDK version string that the licensing classes read through
 * static getters, and counts exports. trackExport increments a counter in shared preferences and
 * passes it, with the active license's domains and token, to a UsageTracker thread. context must
 * be assigned before any getter that needs it; only getResources falls back to system resources.
 */
package ly.img.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fullstory.FS;

public abstract class SdkUtils {
  public static Context context;
  public static final Paint paint = new Paint();
  public static final Canvas canvas = new Canvas();
  public static boolean enabled;
  public static String version;


  public static boolean isLicenseExpired(Product product) {
    return LicenseManager.getInstance().getActiveLicense(product).licenseExpired;
  }

  public static Context getContext() {
    // Every call that needs the context, LicenseManager's class loading included, fails here until
    // context is set.
    if (context == null) {
      throw new RuntimeException("Please Call PESDK.init() in Application onCreate");
    }
    return context;
  }

  /**
   * Counts an export and reports it, unless the licence disables export tracking.
   *
   * @param product the product whose licence is tracked
   */
  public static void trackExport(Product product) {
    License activeLicense = LicenseManager.getInstance().getActiveLicense(product);

    // hasFeature runs outside the try, so its AuthorizationException for an empty feature list
    // reaches the caller. Licenses granting NO_EXPORT_TRACKING are neither counted nor reported.
    if (activeLicense != null && !activeLicense.hasFeature(ly.img.android.Feature.NO_EXPORT_TRACKING)) {
      try {
        SharedPreferences prefs = SdkUtils.getContext().getSharedPreferences(LicenseManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(LicenseManager.PREFERENCES_EDIT_COUNT_KEY, 0);

        // A negative stored count is replaced by 1 instead of being incremented.
        if (count >= 0) {
          count += 1;
        } else {
          FS.log_i("IMGLY", "Please, do not hack the license check vendor.example");
          count = 1;
        }

        // The increment is saved before the thread starts, and the tracker resets it to 0 only
        // after a domain answers.
        prefs.edit().putInt(LicenseManager.PREFERENCES_EDIT_COUNT_KEY, count).apply();

        String[] domains = activeLicense.domains;

        String apiKey = activeLicense.apiToken;

        LicenseManager.UsageTracker tracker = new LicenseManager.UsageTracker();
        tracker.trackingUrls = domains;
        tracker.apiToken = apiKey;
        tracker.editCount = count;
        tracker.start();
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * The application context handed over at init.
   */
  public static Context getAppContext() {
    return getContext();
  }

  /**
   * The resources of the application context, or the system's before init.
   */
  public static Resources getAppResources() {
    return getResources();
  }

  public static Resources getResources() {
    if (context != null) {
      return context.getResources();
    } else {
      FS.log_e("ImgLySdk", "Please Call IMGLY.init() in Application onCreate");
      return Resources.getSystem();
    }
  }

  public static String getSdkVersion() {
    if (version == null) {
      version = "";
    }
    // Strips & and ? from each dot-separated part so the version can go into a query string. split
    // drops trailing empty parts, so 7.&1?. becomes 7.1, and a null version yields an empty
    // string.
    String[] s = version.split("[.]");
    String result = "";
    int i = 0;
    for (String p : s) {
      result = result + (i == 0 ? "" : ".") + p.replace("&", "").replace("?", "");
      i++;
    }
    return result;
  }
}
