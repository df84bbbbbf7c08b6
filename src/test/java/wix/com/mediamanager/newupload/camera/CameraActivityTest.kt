/*
 * Drives the camera screen end to end under Robolectric. In the photo test, launchCamera is
 * expected to start CameraActivity for a result. The test builds that screen from the started
 * intent, taps the controls and waits for the screen to finish. It then hands the result back
 * through the React context and expects a JPEG item whose file size matches. The video test starts
 * the screen directly and reads the item straight from the result intent.
 */
package wix.com.mediamanager.newupload.camera

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.JsPromise
import wix.com.mediamanager.camera.views.WixCameraControlsView
import wix.com.mediamanager.newupload.RNMediaManagerV2Module

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Each tap advances the looper clock by one simulated second, not by real time.
     */
    private fun tap(view: View) {
        view.performClick()
        // Past the controls' double-tap guard, and lets posted camera callbacks run.
        looper.idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun launchCameraResolvesWithTheCapturedPicture() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = RNMediaManagerV2Module(context)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Makes host the current activity, so the camera screen is expected to be started from it.
        context.onHostResume(host)

        val js = JsPromise()
        module.launchCamera(JavaOnlyMap.of("mediaType", "Photos"), js.promise)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, started.intent.component!!.className)

        // Built from the started intent, so the screen sees the same extras, such as mediaType.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started.intent).setup().get()
        looper.idle()
        // The test relies on child positions: 0 is the CameraView and 2 the controls, and within
        // the controls 0 is record, 2 flash and 4 facing; a layout change breaks these casts.
        val controller = camera.cameraController as ViewGroup
        val cameraView = controller.getChildAt(0) as CameraView
        val controls = controller.getChildAt(2) as WixCameraControlsView
        val record = controls.getChildAt(0)
        val flash = controls.getChildAt(2)
        val facing = controls.getChildAt(4)

        // Flash goes OFF -> AUTO -> TORCH; facing flips.
        tap(flash)
        assertEquals(Flash.AUTO, cameraView.flash)
        tap(flash)
        assertEquals(Flash.TORCH, cameraView.flash)
        tap(facing)
        assertEquals(Facing.FRONT, cameraView.facing)

        // The first tap takes the picture, the second (done) saves it and ends the screen.
        tap(record)
        tap(record)
        // Thread.sleep gives work off the main thread time to run. The loop allows up to 200
        // rounds of 10 ms, about two seconds, and idles the looper each round so posted results
        // can run.
        for (i in 0 until 200) {
            if (camera.isFinishing) break
            Thread.sleep(10)
            looper.idle()
        }
        assertTrue(camera.isFinishing)
        val result = shadowOf(camera)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // The result is handed back by hand, with the request code the module is expected to
        // listen for.
        context.onActivityResult(host, 10492, result.resultCode, result.resultIntent)
        val item = js.value as ReadableMap
        assertEquals("image/jpeg", item.getString("mimeType"))
        assertEquals(640, item.getInt("width"))
        val file = File(item.getString("uri")!!.removePrefix("file://"))
        assertTrue(file.length() > 0)
        // The size is a JS number, so it is read as a double and cut to a long to compare with the
        // file length.
        assertEquals(file.length(), item.getDouble("size").toLong())
    }

    @Test
    fun aVideoSessionRecordsAndReturnsTheVideo() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java)
            .putExtra("mediaType", "Videos")
        val camera = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        looper.idle()
        val controller = camera.cameraController as ViewGroup
        val cameraView = controller.getChildAt(0) as CameraView
        val record = (controller.getChildAt(2) as WixCameraControlsView).getChildAt(0)
        assertEquals(com.otaliastudios.cameraview.controls.Mode.VIDEO, cameraView.mode)

        tap(record) // start
        assertTrue(cameraView.isTakingVideo)
        tap(record) // stop
        tap(record) // done
        for (i in 0 until 200) {
            if (camera.isFinishing) break
            Thread.sleep(10)
            looper.idle()
        }
        // Here the item is read from the result intent as a serializable Map under the key item.
        val item = shadowOf(camera).resultIntent.getSerializableExtra("item") as Map<*, *>
        assertEquals("video/mp4", item["mimeType"])
        assertTrue((item["uri"] as String).endsWith(".mp4"))
    }
}
