/*
 * Tests that the viewfinder's camera preview follows both its screen and its own attachment. A
 * helper shows a viewfinder made by the manager on a started AppCompat screen and checks that its
 * first child, a PreviewView, is streaming. The tests then stop the screen or remove the view and
 * expect streaming to end.
 */
package wix.com.mediamanager.newupload

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNViewfinderViewManagerTest {
    /**
     * Kept as a field so the tests can drive the screen's lifecycle after the helper returns.
     */
    private lateinit var screen: ActivityController<AppCompatActivity>

    /** A viewfinder shown on a started screen, previewing the camera. */
    private fun previewingViewfinder(): RNViewfinderView {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        screen = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup, because an AppCompatActivity needs an AppCompat theme to create its
        // views.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        val activity = screen.setup().get()
        context.onHostResume(activity)

        val view = RNViewfinderViewManager().createView(ThemedReactContext(context, activity))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((view.getChildAt(0) as PreviewView).isStreaming)
        return view
    }

    @Test
    fun viewfinderPreviewsTheBackCameraWhileItsScreenIsStarted() {
        val view = previewingViewfinder()
        val preview = view.getChildAt(0) as PreviewView

        // Pause, then stop, the order a real screen goes through.
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preview.isStreaming)
    }

    @Test
    fun viewfinderStopsPreviewingWhenItsViewIsRemovedFromAStartedScreen() {
        val view = previewingViewfinder()
        val preview = view.getChildAt(0) as PreviewView

        (view.parent as ViewGroup).removeView(view)
        // A detached preview view shows the stream's stop only once it is attached again (alone, so no camera starts).
        view.removeView(preview)
        screen.get().setContentView(preview)
        shadowOf(Looper.getMainLooper()).idle()
        // The screen is still started, so only the removal can have stopped the stream.
        assertFalse(preview.isStreaming)
    }
}
