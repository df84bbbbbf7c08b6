/*
 * Exposes a mixed set of Android helpers to JavaScript as the "Utilities" React Native module.
 * Most methods build an Intent (settings pages, URL and intent: links, a Play market fallback, a
 * mail chooser, an external browser), start it, and report the outcome through the passed Promise.
 * Others forward to WixNotificationManager, query the PackageManager, or crop an image on a worker
 * thread via ImageCropper. getConstants publishes two resource-backed values, and the companion
 * object records process-wide timestamps that the get*Time methods return.
 */
package com.alrolio.nativecomponents.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.alrolio.android.R
import com.alrolio.nativecomponents.imagecropper.ImageCropper
import com.alrolio.notifications.WixNotificationManager
import com.alrolio.utilities.getStringByName

//TODO: extract to different files
class Utilities(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext!!) {

  /**
   * Re-read from the boolean resource on every access; nothing is cached.
   */
  private val isInternal: Boolean
    get() = this.reactApplicationContext.resources.getBoolean(R.bool.isInternal)

  /**
   * Looked up by resource name, with an empty string as the fallback.
   */
  private val appOrientation: String
    get() = getStringByName(this.reactApplicationContext,"appOrientation", "")!!

  @ReactMethod
  fun appDisplayName(promise: Promise?) {
    val context: Context? = this.reactApplicationContext.applicationContext
    val appName: String? = context?.getString(R.string.app_name)

    promise?.resolve(appName)
  }


  /**
   * Resolves null when the launching intent has no extra under that key; rejects only when no
   * Activity is attached.
   */
  @ReactMethod
  fun getLaunchIntentStringExtra(key: String, promise: Promise) {
    if (currentActivity != null) {
      promise.resolve(currentActivity!!.intent.getStringExtra(key))
    } else {
      promise.reject("NO_ACTIVITY", "No Activity")
  }
  }

  override fun getName(): String {
    return "Utilities"
  }

  /**
   * Both values are computed when this is called and handed to JS as static module constants;
   * LinkedHashMap keeps the insertion order.
   */
  override fun getConstants(): MutableMap<String, Any> {
    val constants: MutableMap<String, Any> = LinkedHashMap()
    constants["isInternal"] = this.isInternal
    constants["appOrientation"] = this.appOrientation
    return constants
  }

  @ReactMethod
  fun setUserIdOnRegister(input: String?) {
    WixNotificationManager.getInstance().setUserIdOnRegister(input)
  }

  @ReactMethod
  fun setNotificationChannels(input: ReadableArray) {
    WixNotificationManager.getInstance().setNotificationChannels(input)
  }

  @ReactMethod
  fun openSettings(settingsPage: String?, promise: Promise?) {
    if (settingsPage == null) {
      promise?.reject("URL_INTENT_ERROR", "'settingsPage' must be not null")
      return;
    }

    // Only these four page names map to an Intent; any other value becomes null and is rejected
    // just below.
    val intent: Intent? = when (settingsPage) {
      "appDetails" -> Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
      ).apply {
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming which app's details page
        // to show.
        data = Uri.parse("package:" + this@Utilities.reactApplicationContext.packageName)
      }
      "locationSource" -> Intent(
        Settings.ACTION_LOCATION_SOURCE_SETTINGS
      )
      "notifications" -> Intent(
        Settings.ACTION_APP_NOTIFICATION_SETTINGS
      ).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, this@Utilities.reactApplicationContext.packageName)
      }
      "bluetooth" -> Intent(
        Settings.ACTION_BLUETOOTH_SETTINGS
      )
      else -> null
    }
    if (intent == null) {
      promise?.reject("URL_INTENT_ERROR", "Unsupported settings page '$settingsPage'")
      return;
    }

    // NEW_TASK is required because the activity is started from the application context rather
    // than an Activity; NO_HISTORY keeps the settings screen off the back stack once the user
    // leaves it.
    intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent?.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    try {
      // Checking resolution first turns "no handler on this device" into a rejected promise
      // instead of a crash from startActivity.
      if (intent?.resolveActivity(this.reactApplicationContext.getPackageManager()) == null) {
        throw Exception("Can't resolve activity")
      }
      this.reactApplicationContext?.startActivity(intent)
      promise?.resolve(true)
    } catch (e: Exception) {
      promise?.reject("Failed to open the '$settingsPage' settings page", e);
    }
  }

  @ReactMethod
  fun sendUrlIntent(url: String?, promise: Promise?) {
    if (url == null) {
      promise?.reject("URL_INTENT_ERROR", "'url' must be not null")
      return;
    }

    try {
      // URI_INTENT_SCHEME parses intent: URIs into full Intents; BROWSABLE plus clearing component
      // and selector means the target is found by normal resolution, never by a class named in the
      // URI.
      val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
      intent.addCategory(Intent.CATEGORY_BROWSABLE)
      intent.setComponent(null)
      intent.setSelector(null)
      this.currentActivity?.startActivity(intent)
      promise?.resolve(true)
    } catch (e: ActivityNotFoundException) {
      try {
        // Group 1 of UrlIntentConstants.regex is used as the market id; with no match md5 is null
        // and the URI carries "null".
        val md5 = UrlIntentConstants.regex.find(url)?.groups?.get(1)?.value
        // If the app is not installed open play market
        if (this.currentActivity != null) {
          this.currentActivity!!.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$md5")))
        }
        promise?.resolve(true)
      } catch (e: java.lang.Exception) {
        promise?.reject("URL_INTENT_ERROR", "Error during opening an App Market app", e)
      }
    } catch (e: java.lang.Exception) {
      promise?.reject("Error during sending intent", e)
    }
  }

  @ReactMethod
  fun launchAndroidMailApp(emailAppPickerTitle: String?) {
    try {
      val intent = Intent(Intent.ACTION_MAIN)
      intent.addCategory(Intent.CATEGORY_APP_EMAIL)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

      var activity = this.currentActivity
      activity?.startActivity(Intent.createChooser(intent, emailAppPickerTitle))
    } catch (e: Exception) {
      // Ignored
    }
  }

  @ReactMethod
  fun isPackageInstalled(packageName: String?, promise: Promise?) {
    if (packageName == null) {
      promise?.reject("URL_INTENT_ERROR", "'packageName' must be not null")
      return
    }
    val packageManager = this.reactApplicationContext.getPackageManager()
    try {
      // getPackageInfo throws when the package is not found, and that exception is what produces
      // the false result.
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
      promise?.resolve(true)
    } catch (e: Exception) {
      promise?.resolve(false)
    }
  }

  @ReactMethod
  fun openUrlInExternalBrowser(url: String?, promise: Promise?) {
    if (url == null) {
      promise?.reject("URL_INTENT_ERROR", "'url' must be not null")
      return;
    }

    try {
      // makeMainSelectorActivity sets a selector that restricts resolution to browser apps, while
      // the outer intent carries the VIEW action and the URL.
      val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
      intent.setAction(Intent.ACTION_VIEW)
      intent.setData(Uri.parse(url))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      this.reactApplicationContext?.startActivity(intent)
      promise?.resolve(true)
    } catch (e: java.lang.Exception) {
      promise?.reject("URL_INTENT_ERROR", "Failed to open URL in external browser", e);
    }
  }

  @ReactMethod
  fun getDetailedPushPermissionState(promise: Promise) {
    promise.resolve(WixNotificationManager.getInstance().getDetailedPushPermissionState())
  }


  @ReactMethod
  fun cropToRoundedImage(remoteImageUrl: String, options: ReadableMap, promise: Promise) {
    // Runs on a fresh thread so the download and crop do not block the bridge thread; the promise
    // is settled from that thread.
    Thread {
      try {

      val fileName: String? = options.getString("fileName")
      // Defaults: a transparent "#00FFFFFF" border, width 0 and target size 25. fileName has no
      // default, so a missing or null value ends in the rejection below.
      val borderColor: String? = if (options.hasKey("borderColor")) options.getString("borderColor") else "#00FFFFFF"
      val borderWidth: Int = if (options.hasKey("borderWidth")) options.getInt("borderWidth") else 0
      val targetImageSize: Int = if (options.hasKey("targetImageSize")) options.getInt("targetImageSize") else 25

      promise.resolve(ImageCropper.cropToRound(remoteImageUrl, fileName!!, borderColor!!, borderWidth, targetImageSize, this.reactApplicationContext));
      } catch (e: Exception) {
        promise.reject("CROP_IMAGE_ERROR", "Failed to crop image", e)
      }
    }.start()
  }

  @ReactMethod
  fun getAppOnCreateCompletionTime(promise: Promise) {
    try {
      // The Long millisecond value is passed through a String into a Double so JS receives a
      // number; it is 0 if saveAppOnCreateCompletionTime was never called.
      val value = appOnCreateCompletionTime.toString().toDoubleOrNull()
      if (value != null) {
        promise.resolve(value)
      } else {
        promise.reject("E_CONVERSION_ERROR", "Could not convert appOnCreateCompletionTime to Double")
      }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getAppStartTime(promise: Promise) {
    try {
      // Same conversion as above; the result is 0 until saveAppStartTime runs.
      val value = appStartTime.toString().toDoubleOrNull()
      if (value != null) {
        promise.resolve(value)
      } else {
        promise.reject("E_CONVERSION_ERROR", "Could not convert appStartTime to Double")
      }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getActivityStartTime(promise: Promise) {
    try {
      // Same conversion; the result is 0 until saveActivityStartTime runs.
      val value = activityStartTime.toString().toDoubleOrNull()
      if (value != null) {
        promise.resolve(value)
      } else {
        promise.reject("CONVERSION_ERROR", "Could not convert activityStartTime to Double")
      }
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  companion object {
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, shared by every module instance
     * because they live in the companion; 0 means the matching save method has not run.
     */
    private var appOnCreateCompletionTime: Long = 0
    private var appStartTime: Long = 0
    private var activityStartTime: Long = 0

    fun saveAppOnCreateCompletionTime() {
      appOnCreateCompletionTime = System.currentTimeMillis()
    }

    fun saveAppStartTime() {
      appStartTime = System.currentTimeMillis()
    }

    fun saveActivityStartTime() {
      activityStartTime = System.currentTimeMillis()
    }
  }
}
