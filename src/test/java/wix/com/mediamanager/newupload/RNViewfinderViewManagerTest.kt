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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNViewfinderViewManagerTest {
    @Test
    fun viewfinderPreviewsTheBackCameraWhileItsScreenIsStarted() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java)
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        val activity = screen.setup().get()
        context.onHostResume(activity)

        val view = RNViewfinderViewManager().createView(ThemedReactContext(context, activity))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val preview = view.getChildAt(0) as PreviewView
        assertTrue(preview.isStreaming)

        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preview.isStreaming)
    }

    @Test
    fun viewfinderStopsPreviewingWhenItsViewIsRemovedFromAStartedScreen() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java)
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
        val activity = screen.setup().get()
        context.onHostResume(activity)

        val view = RNViewfinderViewManager().createView(ThemedReactContext(context, activity))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val preview = view.getChildAt(0) as PreviewView
        assertTrue(preview.isStreaming)

        (view.parent as ViewGroup).removeView(view)
        // A detached preview view shows the stream's stop only once it is attached again (alone, so no camera starts).
        view.removeView(preview)
        activity.setContentView(preview)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preview.isStreaming)
    }
}
