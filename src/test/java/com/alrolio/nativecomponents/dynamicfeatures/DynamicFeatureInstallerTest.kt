/*
 * Starts the real MainActivity under Robolectric so the application's React host comes up. It then
 * drives the dynamic feature installer module directly with promises that store any outcome in one
 * local. One feature that cannot be loaded reports as not installed. A feature whose package class
 * is on the classpath is treated as installed, and a request for it emits a READY state event to
 * JS.
 */
package com.alrolio.nativecomponents.dynamicfeatures

import android.os.Looper
import com.alrolio.MainActivity
import com.alrolio.WixApplication
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.ixravex.IxraVexModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class DynamicFeatureInstallerTest {
    private var screen: ActivityController<MainActivity>? = null

    @After
    fun closeScreen() {
        // The activity is torn down in lifecycle order, and the static Auth Tab launcher is
        // cleared so neither outlives the test.
        screen?.pause()?.stop()?.destroy()
        IxraVexModule.authTabLauncher = null
    }

    @Test
    fun uninstalledFeatureIsReportedAndABundledOneIsRegisteredInTheHost() {
        val app = RuntimeEnvironment.getApplication() as WixApplication
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling after setup lets the host finish starting, so currentReactContext is non-null on
        // the next line.
        shadowOf(Looper.getMainLooper()).idle()
        val context = app.reactHost.currentReactContext!!
        val module = context.getNativeModule("DynamicFeatureInstaller") as DynamicFeatureInstallerModule
        var result: Any? = null
        // Resolve and reject both write to result, so the assertions compare whichever outcome
        // arrived.
        val promise = PromiseImpl({ result = it[0] }, { result = it[0] })

        module.isDynamicFeatureInstalled("feature_pos_hardware", promise)
        assertEquals(false, result)

        // feature_demo's package class loads (as for a feature bundled with the app): it counts as
        // installed, and asking for it registers its modules in the running host.
        module.requestDynamicFeatureInstall("feature_demo", PromiseImpl({ result = it[0] }, { result = it[0] }))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-1, result)
        // The latest JS call under the installer's event name carries the feature's state map.
        val state = context.jsCalls.last { it.args[0] == DynamicFeatureInstallerModule.EVENT_NAME }.args[1] as ReadableMap
        assertEquals("feature_demo", state.getString("featureName"))
        assertEquals("READY", state.getString("status"))
    }
}
