/*
 * Checks that configuring an upload item view with a gallery URI and a size loads that image at
 * that size. The test writes an 80 by 40 JPEG and registers it in a fake MediaStore. It shows the
 * view on a real activity before configuring it, then polls the main looper until a drawable
 * appears.
 */
package wix.com.mediamanager.newupload

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNUploadItemViewManagerTest {
    @Test
    fun configurationLoadsTheGalleryImageAtTheGivenSize() {
        val app = RuntimeEnvironment.getApplication()
        val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val file = File(app.filesDir, "item.jpg")
        // A real JPEG, so decoding works; its 80 by 40 differs from the 20 by 20 asked for, so the
        // check shows the size was applied.
        file.outputStream().use { Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uri = app.contentResolver.insert(MediaStore.Files.getContentUri("external"),
            ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.absolutePath) })!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = RNUploadItemViewManager()
        val view = manager.createViewInstance(ThemedReactContext(ReactApplicationContext(app), activity))
        activity.setContentView(view)

        manager.setConfiguration(view, JavaOnlyMap.of("uri", uri.toString(), "width", 20, "height", 20))
        // Glide decodes on its own threads and sets the image on the main looper.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.drawable != null) break
            // 50 rounds of 100 ms give up after about five seconds, leaving the drawable null so
            // the assertion fails.
            Thread.sleep(100)
        }
        assertEquals(20 to 20, view.drawable?.intrinsicWidth to view.drawable?.intrinsicHeight)
        store.shutdown()
    }
}
