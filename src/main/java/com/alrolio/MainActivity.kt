/*
 * Hosts the React Native navigation screen and routes Android entry points into it. Sharing and
 * viewing intents, and launches from notification preferences, become deep link strings. Each
 * string is written back into the activity's intent and also queued in pendingSharingDeepLink.
 * That queue is drained either by onReactContextInitialized or by a main-thread retry loop that
 * looks up the current React context every 200 ms. The auth tab launcher made at construction
 * gates all IxraVex handling, and activity and permission results are forwarded to the application
 * class. onStart also prepares WebView storage and debugging, and onStop flushes cookies.
 */
package com.alrolio

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.browser.auth.AuthTabIntent
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ixravex.IxraVexModule
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.splitcompat.SplitCompat
import com.reactnativenavigation.NavigationActivity
import com.alrolio.android.R
import com.alrolio.nativecomponents.utilities.Utilities
import com.alrolio.utilities.logw
import io.sentry.android.core.SentryLogcatAdapter
import java.nio.charset.StandardCharsets
import java.util.UUID
import org.json.JSONObject

class MainActivity : NavigationActivity(), ReactInstanceEventListener {

    // Deep link from sharing intents that still has to be emitted
    private var pendingSharingDeepLink: String? = null

    /**
     * The launcher is registered during construction, before the activity is created. A missing
     * IxraVex library or any other failure leaves it null, and that null turns off every auth
     * browser path.
     */
    private val authTabLauncher = try {
        // The callback hands the auth tab result to the application object, but only when it is
        // the expected application type; otherwise the result is dropped.
        AuthTabIntent.registerActivityResultLauncher(this) { result ->
            (application as? WixApplication)?.onIxraVexResult(result)
        }
    } catch (exception: NoClassDefFoundError) {
        // Dependency IxraVex is not in classpath
        null
    } catch (exception: ClassNotFoundException) {
        // Dependency IxraVex is not in classpath
        null
    } catch (exception: Exception) {
        // Unlike the missing-class cases, this failure is logged as a warning before the launcher
        // falls back to null.
        SentryLogcatAdapter.w(TAG, "Failed to create AuthTab launcher", exception)
        null
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // SplitCompat is installed on the activity right after the base context is attached, so
        // code and resources from installed feature splits are reachable from this activity.
        SplitCompat.installActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The application sees the result only after the base classes have handled it, and a
        // non-matching application type turns the forward into a no-op.
        super.onActivityResult(requestCode, resultCode, data)
        (applicationContext as? WixApplication)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The new Configuration travels as a parcelable extra under the action string
        // "onConfigurationChanged", so receivers registered for that action can react to it.
        val intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Utilities.saveActivityStartTime()
        // The splash screen API has to be installed before super.onCreate, so the choice is made
        // here. When the API is off, the splash layout is set as content after super.onCreate
        // instead.
        val shouldUseSplashScreenAPI = shouldUseSplashScreenAPI()
        if (shouldUseSplashScreenAPI) {
            val splash = installSplashScreen()
            // The system splash stays visible while isReady returns false; the condition is
            // checked again before each frame is drawn.
            splash.setKeepOnScreenCondition { !isReady() }
        }
        super.onCreate(savedInstanceState)
        if (!shouldUseSplashScreenAPI) {
            setContentView(R.layout.splash)
        }
        // Makes the status bar opaque and tints it with the app color, and lets the window resize
        // when the soft keyboard opens.
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.appColor)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        // CastContext needs Google Play services, which may be missing on some devices
        guardedInitialiseCastContext()

        (applicationContext as? WixApplication)?.reactHost?.addReactInstanceEventListener(this)

        // Register IxraVex launcher in module
        if (isIxraVexAvailable()) {
            try {
                // Stores the launcher on the module's static field. The let keeps a null launcher
                // from touching the module at all.
                authTabLauncher?.let { IxraVexModule.authTabLauncher = it }
            } catch (exception: Exception) {
                SentryLogcatAdapter.w(TAG, "Failed to register IxraVex launcher", exception)
            }
        }
    }

    override fun onDestroy() {
        // Removes the listener added in onCreate and unregisters the auth tab launcher, so the
        // React host stops calling back into a destroyed activity.
        super.onDestroy()
        (applicationContext as? WixApplication)?.reactHost?.removeReactInstanceEventListener(this)
        authTabLauncher?.unregister()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the one that handleSharingIntentIfNeeded and
        // setInitialDeepLink read and rewrite; without it they would keep working on the launch
        // intent.
        setIntent(intent)
        
        // Handle sharing/viewing intents
        handleSharingIntentIfNeeded()
        
        // Handle auth browser callback
        if (isIxraVexAvailable()) {
            // Only intents that carry data reach the callback, and a null callback makes this a
            // no-op.
            intent.data?.let { uri ->
                try {
                    IxraVexModule.authUrlCallback?.invoke(uri)
                } catch (exception: Exception) {
                    SentryLogcatAdapter.w(TAG, "Failed to handle auth URL", exception)
                }
            }
        }
    }

    override fun onReactContextInitialized(context: ReactContext) {
        // If we have a pending sharing deep link, emit it now that the context is ready
        val pendingLink = pendingSharingDeepLink
        // The pending link is cleared before emitting, which also stops any retry loop, since each
        // scheduled retry checks that the pending link still equals its own.
        if (pendingLink != null) {
            pendingSharingDeepLink = null
            val eventEmitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            eventEmitter?.emit("navigateTo", pendingLink)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Permission results are forwarded to the application after the base class has handled
        // them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (applicationContext as? WixApplication)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        // A link still pending here restarts the retry loop from a count of 0, which gives it
        // another full set of retries.
        super.onResume()
        // Handle pending sharing deep link when activity resumes
        pendingSharingDeepLink?.let { deepLink ->
            retryEmitNavigateToDeepLink(deepLink, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        // Order matters here. The notification handler's rewrite clears the intent type, because
        // setData does so, so the sharing handler that follows finds no type and does nothing.
        navigateToNotificationSettingsIfNeed()
        handleSharingIntentIfNeeded()
        setupWebView()
    }

    override fun onStop() {
        super.onStop()
        // Writes WebView cookies to persistent storage once the activity is no longer visible.
        CookieManager.getInstance().flush()
    }

    private fun emitNavigateToDeepLink(deepLink: String) {
        // Store the deep link as pending to emit when React context is ready
        pendingSharingDeepLink = deepLink
        
        // Try to emit shortly in case context is already ready
        // Use a handler to ensure it's on the main thread
        Handler(Looper.getMainLooper()).postDelayed({
            // Example: link A is queued, and link B replaces it within 100 ms. A's delayed check
            // then fails, so only B is tried.
            if (pendingSharingDeepLink == deepLink) {
                retryEmitNavigateToDeepLink(deepLink, 0)
            }
        }, 100)
    }

    /**
     * Uses the Cast shared instance only when Play services report success. Any exception from it
     * is logged as a warning and otherwise ignored.
     */
    private fun guardedInitialiseCastContext() {
        if (isGooglePlayServicesAvailable()) {
            try {
                CastContext.getSharedInstance()
            } catch (e: Exception) {
                logw("Failed to CastContext.getSharedInstance")
            }
        }
    }

    /**
     * Reads the activity's current intent. Once setInitialDeepLink has rewritten it, its type is
     * gone, so later calls from onStart or onNewIntent skip the same intent.
     */
    private fun handleSharingIntentIfNeeded() {
        val action = intent.action
        val type = intent.type
        
        // Handle ACTION_SEND and ACTION_VIEW for shareable content
        if ((action == Intent.ACTION_SEND || action == Intent.ACTION_VIEW) && 
            type != null && 
            type.isNotEmpty()) {
            
            // Any image, video or application MIME type qualifies, while text and other types are
            // ignored.
            val shouldHandle = type.startsWith("image/") ||
                             type.startsWith("video/") ||
                             type == "application/pdf" ||
                             type.startsWith("application/")

            if (shouldHandle) {
                try {
                    val sharedData = JSONObject()
                    // intent.data takes precedence. Only ACTION_SEND falls back to the
                    // EXTRA_STREAM extra, and without a URI nothing is built or emitted.
                    val uri = when {
                        intent.data != null -> intent.data.toString()
                        action == Intent.ACTION_SEND -> {
                            intent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)?.toString()
                        }
                        else -> null
                    }
                    
                    if (uri != null) {
                        sharedData.put("uri", uri)
                        sharedData.put("mimeType", type)
                        sharedData.put("action", when (action) {
                            Intent.ACTION_SEND -> "SHARE"
                            Intent.ACTION_VIEW -> "VIEW"
                            else -> action ?: ""
                        })
                        
                        // Add extras if any
                        intent.extras?.let { extras ->
                            val extrasJson = JSONObject()
                            // Only String, Number and Boolean extras are copied, and other values
                            // are dropped. The extras object is added only when at least one value
                            // survives.
                            extras.keySet().forEach { key ->
                                when (val value = extras.get(key)) {
                                    is String -> extrasJson.put(key, value)
                                    is Number -> extrasJson.put(key, value)
                                    is Boolean -> extrasJson.put(key, value)
                                }
                            }
                            if (extrasJson.length() > 0) {
                                sharedData.put("extras", extrasJson)
                            }
                        }
                        
                        val dataString = sharedData.toString()
                        // Example: for a shared image/png stream, the JSON
                        // {"uri":"…","mimeType":"image/png","action":"SHARE"} is encoded to UTF-8
                        // bytes and then to Base64 without line breaks, giving
                        // core/sharing?data=<encoded>.
                        val encodedData = Base64.encodeToString(
                            dataString.toByteArray(StandardCharsets.UTF_8),
                            Base64.NO_WRAP
                        )
                        
                        // core/sharing for SHARE, core/open-media for VIEW
                        val deepLinkPath = if (action == Intent.ACTION_SEND) "core/sharing" else "core/open-media"
                        val deepLink = "$deepLinkPath?data=$encodedData"
                        // The deep link is both written into the intent and queued for emission as
                        // a navigateTo event.
                        setInitialDeepLink(deepLink)
                        // Also emit an app-internal event to ensure navigation when app is already running
                        emitNavigateToDeepLink(deepLink)
                    }
                } catch (e: Exception) {
                    // A failure while the JSON is built leaves the intent unchanged and queues
                    // nothing.
                    SentryLogcatAdapter.e(TAG, "Error handling sharing intent", e)
                }
            }
        }
    }

    /**
     * IxraVex support is inferred solely from whether the launcher was created.
     */
    private fun isIxraVexAvailable(): Boolean = authTabLauncher != null

    private fun isGooglePlayServicesAvailable(): Boolean = GoogleApiAvailability
        .getInstance()
        .isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS

    private fun isReady(): Boolean = navigator.y()

    private fun navigateToNotificationSettingsIfNeed() {
        // This category marks a launch from the system's notification settings for this app, and
        // such launches are routed to the notification-settings deep link.
        if (intent.hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
            val deepLink = "notification-settings"
            setInitialDeepLink(deepLink)
            // Also emit navigateTo event
            emitNavigateToDeepLink(deepLink)
        }
    }

    /**
     * Calls getCurrentReactContext on the host through reflection. A missing host, a missing
     * method or a failing call all count as not ready.
     */
    private fun retryEmitNavigateToDeepLink(deepLink: String, retryCount: Int) {
        val reactHost = (applicationContext as? WixApplication)?.reactHost
        val context = try {
            // Look up getCurrentReactContext() reflectively on the React host
            val getCurrentReactContextMethod = reactHost?.javaClass?.getMethod("getCurrentReactContext")
            getCurrentReactContextMethod?.invoke(reactHost) as? ReactContext
        } catch (e: Exception) {
            null
        }
        
        if (context != null) {
            try {
                val eventEmitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                eventEmitter?.emit("navigateTo", deepLink)
            } catch (e: Exception) {
                SentryLogcatAdapter.e(TAG, "Error emitting navigateTo event", e)
            }
            // Clear pending link
            if (pendingSharingDeepLink == deepLink) {
                pendingSharingDeepLink = null
            }
        } else {
            // Context not ready yet - retry up to 50 times (about 10 seconds total)
            if (retryCount < 50) {
                Handler(Looper.getMainLooper()).postDelayed({
                    // Only retry if this is still the pending deep link
                    if (pendingSharingDeepLink == deepLink) {
                        retryEmitNavigateToDeepLink(deepLink, retryCount + 1)
                    }
                }, 200) // 200ms delay between retries
            } else {
                // After the last retry the link is logged and dropped, so onResume will not
                // restart it.
                SentryLogcatAdapter.e(TAG, "Failed to emit navigateTo event after 50 retries: $deepLink")
                if (pendingSharingDeepLink == deepLink) {
                    pendingSharingDeepLink = null
                }
            }
        }
    }

    private fun setInitialDeepLink(deepLink: String) {
        // setData also clears the intent's MIME type, so this rewrite turns a share intent into a
        // plain VIEW of the deep link.
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(deepLink)
    }

    // Disable WebView debugging
    private var webViewInitAttemptsCount = 0
    /**
     * On a RuntimeException the call is retried after 100 ms on the current thread's looper. The
     * counter is never reset, so this happens at most twice per activity instance, and the next
     * failure is logged.
     */
    private fun setWebContentsDebuggingEnabled() {
        try {
            WebView.setWebContentsDebuggingEnabled(false)
        } catch (e: RuntimeException) {
            if (webViewInitAttemptsCount < 2) {
                webViewInitAttemptsCount += 1
                Handler(Looper.myLooper()!!).postDelayed({ setWebContentsDebuggingEnabled() }, 100)
            } else {
                SentryLogcatAdapter.e(TAG, "error while WebView.setWebContentsDebuggingEnabled", e)
            }
        }
    }

    private fun setupWebView() {
        // setDataDirectorySuffix exists from API 28. Only processes whose name differs from the
        // package name get a suffix, and the call has to come before WebView is first used in that
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (packageName != Application.getProcessName()) {
                // Each process needs its own WebView data directory.
                try {
                    WebView.setDataDirectorySuffix(processName)
                } catch (e: java.lang.RuntimeException) {
                    // Fall back to a random directory suffix
                    logw("Thrown exception in WebView.setDataDirectorySuffix(\"$processName\")")
                    // A random suffix still gives this process a directory of its own.
                    WebView.setDataDirectorySuffix(UUID.randomUUID().toString())
                }
            }
        }
        setWebContentsDebuggingEnabled()
    }

    private fun shouldUseSplashScreenAPI(): Boolean {
        // A missing meta-data key reads as 0, so only an explicit value of 1 selects the splash
        // screen API.
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val value = info.metaData.getInt("com.alrolio.usesplashscreenapi")
        return value == 1
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
