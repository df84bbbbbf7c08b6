package wix.com.mediamanager.embeddedMediaPicker

import android.net.Uri
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import wix.com.mediamanager.JsPromise

@RunWith(RobolectricTestRunner::class)
class MediaPickerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = MediaPickerModule(ReactApplicationContext(app))

    @Test
    fun copiesUrisIntoPrivateStorageAndDeletesThem() {
        val source = File(app.cacheDir, "picked.png").apply { writeText("pixels") }
        val result = JsPromise().resolvedBy {
            module.copyUrisToPrivateStorage(JavaOnlyArray.of(Uri.fromFile(source).toString(), "file:///missing.jpg"), it)
        } as ReadableMap
        assertEquals(1, result.getInt("success"))
        assertEquals(1, result.getInt("failed"))
        val copy = Uri.parse(result.getArray("uris")!!.getString(0))
        val copied = File(copy.path!!)
        assertEquals(File(app.filesDir, "media"), copied.parentFile)
        assertEquals("pixels", copied.readText())

        assertEquals(true, JsPromise().resolvedBy { module.deletePrivateFile(copy.toString(), it) })
        assertFalse(copied.exists())
        assertTrue(source.exists())
        assertEquals(false, JsPromise().resolvedBy { module.deletePrivateFile(copy.toString(), it) })
    }
}
