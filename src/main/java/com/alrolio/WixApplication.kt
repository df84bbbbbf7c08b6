/*
 * The Android application object, created before any screen. It starts analytics timing,
 * networking, theming and notification channels, then wires the React host to load module bundles
 * and to receive activity, auth and permission results forwarded from screens. EngineRN and the
 * React host come from one lazily built object, so both see the same packages and the same
 * PerfLogger.
 */
package com.alrolio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.browser.auth.AuthTabIntent
import com.facebook.react.ReactHost
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.android.play.core.splitcompat.SplitCompat
import com.ixravex.IxraVexModule
import com.reactnativenavigation.NavigationApplication
import com.reactnativenavigation.customrow.CustomRowWindowCallbacks
import com.reactnativenavigation.react.ReactGateway
import com.tellatro.PerfLogger
import com.alrolio.nativecomponents.interfacestyle.InterfaceStyleManager
import com.alrolio.nativecomponents.utilities.Utilities
import com.alrolio.notifications.NotificationDrawer
import com.alrolio.notifications.WixNotificationManager
import com.alrolio.notifications.WixPushNotification
import com.alrolio.notifications.channels.AndroidChannelManager
import com.alrolio.okhttp.WixOkHttpClientFactory
import com.alrolio.reactnativenotifications.core.AppLaunchHelper
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade
import com.alrolio.reactnativenotifications.core.JsIOHelper
import com.alrolio.reactnativenotifications.core.notification.INotificationsApplication
import com.alrolio.reactnativenotifications.core.notification.IPushNotification
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawer
import com.alrolio.reactnativenotifications.core.notificationdrawer.INotificationsDrawerApplication

/**
 * The application: holds the React Native host (EngineRN) and the bridgeless React host made from
 * it, does the start-up work of the native parts, and hands activity and permission results on.
 */
class WixApplication : NavigationApplication(), INotificationsApplication, INotificationsDrawerApplication {

    /**
     * One PerfLogger for the whole process, shared by native code and JS through PerfLoggerPackage.
     */
    private val perfLogger = PerfLogger()

    /**
     * Built on first use and then reused, so getReactNativeHost returns the same engine on every
     * call. It depends on perfLogger, which is initialised before it.
     */
    private val engine: EngineRN by lazy { EngineRN(this, perfLogger) }

    override fun getReactNativeHost(): ReactNativeHost = engine

    /**
     * Derived from the EngineRN returned by getReactNativeHost, so the React host runs that
     * engine's packages.
     */
    override fun getReactHost(): ReactHost = getDefaultReactHost(this, reactNativeHost)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Resources and code of installed feature splits become reachable from the application.
        SplitCompat.install(this)
    }

    override fun onCreate() {
        // Taken before super.onCreate, so the recorded start also covers the base class's
        // start-up.
        Utilities.saveAppStartTime()
        super.onCreate()
        AppVersion.init(this)
        // Installed before any React instance starts, so the network module builds its clients
        // through this factory.
        OkHttpClientProvider.setOkHttpClientFactory(WixOkHttpClientFactory(this))
        InterfaceStyleManager.loadAndApplyStyleOverride(this)
        WixNotificationManager.init(this)
        // Notification channels exist only from API 26, so older systems skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AndroidChannelManager.getInstance(this).createChannels()
        }
        CustomRowWindowCallbacks.registerCallbacks(this, null)
        // The module bundles are loaded into the running instance once its context is up.
        reactHost.addReactInstanceEventListener(object : ReactInstanceEventListener {
            override fun onReactContextInitialized(context: ReactContext) {
                MultiBundleLoader.loadModuleBundles(context, reactHost)
            }
        })
        Utilities.saveAppOnCreateCompletionTime()
    }

    /**
     * ActivityTracker counts the open screens and starts the React host with the first one.
     */
    override fun createReactGateway(): ReactGateway = ActivityTracker(reactHost)

    override fun getPushNotification(
        context: Context,
        bundle: Bundle,
        defaultFacade: AppLifecycleFacade,
        defaultAppLaunchHelper: AppLaunchHelper,
    ): IPushNotification = WixPushNotification(context, bundle, defaultFacade, JsIOHelper())

    override fun getNotificationsDrawer(context: Context, defaultAppLaunchHelper: AppLaunchHelper): INotificationsDrawer =
        NotificationDrawer(context)

    fun onIxraVexResult(result: AuthTabIntent.AuthResult) {
        // Passes the auth tab result straight to IxraVexModule.
        IxraVexModule.handleAuthResult(result)
    }

    /**
     * Results go to the modules listening on the React context, for the screen JS runs in.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When there is no context yet or no current activity, the result is dropped.
        val activity: Activity = reactHost.currentReactContext?.currentActivity ?: return
        reactHost.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Both receivers get the result, each through its own copy of the permissions array typed
        // as it expects.
        engine.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
        engine.smsPackage.onRequestPermissionsResult(arrayOf(*permissions), grantResults)
    }
}
