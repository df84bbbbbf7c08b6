/*
 * Robolectric tests that drive the media picker module through a React context whose current
 * activity is a resumed FragmentActivity, and read its answers from a JsPromise. A pick call
 * starts an activity for result, which the test captures from the activity's shadow. The test then
 * feeds a result back, either through the activity or through the context's onActivityResult. The
 * module answers with a map or an array built from rows in a fake media store. setUp must register
 * that store and resume the activity before any item is inserted or any pick is made.
 */
package wix.com.mediamanager.newupload

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.JsPromise

@RunWith(RobolectricTestRunner::class)
class RNMediaPickerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = RNMediaPickerModule(context)
    /**
     * setup() takes the activity through create, start and resume, so it can start activities for
     * result.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private lateinit var mediaStore: FakeMediaStore

    @Before
    fun setUp() {
        // Registering the fake under MediaStore.AUTHORITY sends the resolver's media URIs,
        // including those used by item(), to this provider.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // The picker is started from the context's current activity, so its shadow is where the
        // tests look for the launch.
        context.onHostResume(activity)
    }

    @After
    fun tearDown() = mediaStore.shutdown()

    /**
     * Writes a real file whose text is its own name and inserts a row for it. For "sunset.jpg" the
     * size is 10 and the type is image/jpeg. The new row's content URI is returned; insert is
     * nullable, hence !!.
     */
    private fun item(name: String) = app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, File(app.filesDir, name).apply { writeText(name) }.absolutePath)
        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        put(MediaStore.MediaColumns.SIZE, name.length)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
    })!!

    @Test
    fun pickMediaOpensThePhotoPickerAndResolvesWithThePickedItem() {
        val picked = item("sunset.jpg")
        val js = JsPromise()
        module.pickMedia(JavaOnlyArray.of("images"), js.promise)
        // The launch waits on the main looper, so the looper is idled before the shadow is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.action)
        assertEquals("image/*", started.intent.type)

        // The result goes through the activity's own result dispatch, and the name in the answer
        // comes from the row's DISPLAY_NAME.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        val result = js.value as ReadableMap
        assertEquals(picked.toString(), result.getString("uri"))
        assertEquals("sunset.jpg", result.getString("name"))
    }

    @Test
    fun aPickMadeWhileTheActivityIsRecreatedStillResolves() {
        val picked = item("harbour.jpg")
        // A controller is kept so the activity's saved state can be captured after the picker
        // opens.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        context.onHostResume(controller.get())
        val js = JsPromise()
        module.pickMedia(JavaOnlyArray.of("images"), js.promise)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(controller.get()).nextStartedActivityForResult

        // The activity is rebuilt from its saved state under the open picker, and its picker fragment with it.
        val saved = Bundle()
        controller.saveInstanceState(saved)
        val rebuilt = Robolectric.buildActivity(FragmentActivity::class.java).setup(saved).get()
        shadowOf(rebuilt).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The nullable cast means an unresolved promise fails the equality check rather than
        // throwing on the cast.
        assertEquals(picked.toString(), (js.value as ReadableMap?)?.getString("uri"))
    }

    @Test
    fun documentsGoToTheDocumentPickerAndAreCutToTheLimit() {
        val first = item("a.pdf")
        val second = item("b.pdf")
        val js = JsPromise()
        // Documents and images are asked for together with a limit of 1, against two picked files.
        module.pickMultipleMedia(JavaOnlyArray.of("documents", "images"), 1, js.promise)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RNMediaPickerModule.DOCUMENT_PICKER_MULTI_REQUEST, started.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertEquals("*/*", started.intent.type)
        assertEquals("image/*", started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.last())

        val data = Intent().apply {
            clipData = ClipData.newRawUri("", first).apply { addItem(ClipData.Item(second)) }
        }
        // Here the result is given straight to the context with the document request code, not
        // through the activity shadow.
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, data)
        val files = js.value as ReadableArray
        // The limit of 1 keeps only the first of the two clip items, so a.pdf stays and b.pdf is
        // dropped.
        assertEquals(1, files.size())
        assertEquals("a.pdf", files.getMap(0)!!.getString("name"))
    }
}
