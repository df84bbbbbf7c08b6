package com.alrolio

import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.alrolio.android.R
import com.dorterel.StripePosModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.ixravex.IxraVexModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private var screen: ActivityController<MainActivity>? = null

    /** The screen goes away (the app is no longer in the foreground) and IxraVex forgets its auth launcher. */
    @After
    fun closeScreen() {
        screen?.pause()?.stop()?.destroy()
        IxraVexModule.authTabLauncher = null
    }

    @Test
    fun launcherShowsSplashAndHostBuildsTheModulesOfEngineRNsPackages() {
        val app = RuntimeEnvironment.getApplication() as WixApplication
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen!!.get()
        shadowOf(Looper.getMainLooper()).idle()

        val appColor = ContextCompat.getColor(app, R.color.appColor)
        val splash = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals(appColor, (splash.background as ColorDrawable).color)
        assertEquals(appColor, activity.window.statusBarColor)

        val context = app.reactHost.currentReactContext
        assertNotNull(context)
        val modules = context!!.nativeModules.map { it.name }
        assertTrue(modules.toString(), modules.containsAll(listOf(
            "InterfaceStyle", "RNDeviceData", "SendCall", "SendSMS", "SMSReceiver", "Utilities", "IxraVexManager",
            "HeadlessWebview", "PerfLogger", "ShareUtils", "StoreReview", "KeyboardController", "VoiceWix",
            "DynamicFeatureInstaller", "RNBridgeModule", "SharedStorage", "StripePos", "CaptureSdk", "RNStarPrnt",
            "RNMediaPicker", "RNLiveVideoModule")))
        val viewManagers = app.reactNativeHost.reactInstanceManager.viewManagers.map { it.name }
        assertTrue(viewManagers.toString(), viewManagers.containsAll(listOf("BVLinearGradient", "ScaleView", "UploadItemViewV2", "RNLiveVideoView")))
        assertEquals(context, app.reactNativeHost.reactInstanceManager.currentReactContext)
    }

    @Test
    fun deniedPermissionsReachStripePosThroughTheApp() {
        val app = RuntimeEnvironment.getApplication() as WixApplication
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        var rejected: ReadableMap? = null
        val stripePos = app.reactHost.currentReactContext!!.getNativeModule("StripePos") as StripePosModule
        stripePos.initialize(PromiseImpl({ }, { rejected = it[0] as ReadableMap }))
        val request = shadowOf(screen!!.get()).lastRequestedPermission

        screen!!.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        assertEquals("Permissions denied", rejected!!.getString("message"))
    }
}
