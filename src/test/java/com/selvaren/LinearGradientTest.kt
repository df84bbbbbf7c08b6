/*
 * Builds the gradient view through the package's only view manager inside a Robolectric activity,
 * then feeds it props the same way the bridge would. The test checks that the view's shader exists
 * only while the colour and location arrays agree in length.
 */
package com.selvaren

import android.app.Activity
import android.graphics.Color
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinearGradientTest {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun managerGivesTheViewAGradientOnlyForMatchingColoursAndLocations() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // single() fails unless the package returns exactly one view manager. The cast to a
        // manager of LinearGradientView is unchecked, which is why the warning is suppressed.
        val manager = LinearGradientPackage().createViewManagers(ctx).single() as ViewManager<LinearGradientView, *>
        val view = manager.createView(ThemedReactContext(ctx, activity))
        // The view gets a non-empty 100 x 200 area before any prop arrives.
        view.layout(0, 0, 100, 200)
        // Only colours are set here, with no locations, and two colours alone are enough to
        // produce a shader.
        manager.updateProperties(view, JavaOnlyMap.of("colors", JavaOnlyArray.of(Color.RED, Color.BLUE)))
        assertNotNull(view.shader)
        // Three locations for two colours cannot be drawn.
        manager.updateProperties(view, JavaOnlyMap.of("locations", JavaOnlyArray.of(0.0, 0.5, 1.0)))
        // The colours from the earlier update are kept, so adding three locations alone makes the
        // pair mismatch, and the shader is cleared.
        assertNull(view.shader)
    }
}
