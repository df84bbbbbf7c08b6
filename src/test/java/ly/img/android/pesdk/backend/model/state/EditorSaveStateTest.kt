package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.utils.ExportResultHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Where an export is written: the save state picks the output uri from the save settings. */
@RunWith(RobolectricTestRunner::class)
class EditorSaveStateTest {

    @Test
    fun exportGoesToTheTempUserOrGalleryUri() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val photo = File.createTempFile("photo", ".png")
        FileOutputStream(photo).use {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(LoadSettings::class.java).sourceSetting.set(Uri.fromFile(photo))
        val saveSettings = stateHandler.getStateModel(SaveSettings::class.java)
        val saveState = stateHandler.getStateModel(EditorSaveState::class.java)
        val activity = Robolectric.buildActivity(ImgLyActivity::class.java).get()
        var ready = 0
        var failed = 0

        // Temp: a new file, named for the format the PNG source gives (export format AUTO).
        saveSettings.setOutputToTemp()
        saveState.prepareOutputUri(activity, { failed++ }, { ready++ })
        val temp = saveState.outputUri!!
        assertEquals("file", temp.scheme)
        assertTrue(temp.path!!.endsWith(".png") && File(temp.path!!).exists())

        // The user's uri is taken as it is.
        val mine = Uri.parse("content://com.example.exports/edits/7")
        saveSettings.setOutputToUri(mine)
        saveState.prepareOutputUri(activity, { failed++ }, { ready++ })
        assertEquals(mine, saveState.outputUri)

        // Gallery: a new media store entry for the image.
        saveSettings.setOutputToGallery("Edits")
        saveState.prepareOutputUri(activity, { failed++ }, { ready++ })
        assertEquals(MediaStore.AUTHORITY, saveState.outputUri!!.authority)
        assertEquals(3, ready)
        assertEquals(0, failed)
    }

    @Test
    fun grantedExportPermissionGivesTheGalleryUri() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ImgLyActivity::class.java).get()
        val uris = ArrayList<Uri?>()
        ExportResultHandler("edit", "Edits", { uris.add(it) }, ExportFormat.IMAGE_JPEG, activity).onPermissionsGranted()
        assertEquals(1, uris.size)
        assertEquals(MediaStore.AUTHORITY, uris[0]?.authority)
    }
}
