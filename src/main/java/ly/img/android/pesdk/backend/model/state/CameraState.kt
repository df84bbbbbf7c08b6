/*
 * Keeps the camera's HDR, flash and facing preferences and works out where a captured image should
 * be written. The three preferences take their keys and defaults from the nested PROPERTIES enum.
 * prepareOutputUri reads CameraSettings from the shared state, picks a temporary file, the user's
 * uri or a new gallery uri, stores the choice in outputUri and reports through one of two
 * callbacks. The Parcel constructor and CREATOR let the state be rebuilt from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.IOException
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.utils.BooleanPref
import ly.img.android.pesdk.utils.EnumPref
import ly.img.android.pesdk.utils.ExportUriProvider
import ly.img.android.pesdk.utils.PrefManger

open class CameraState @JvmOverloads constructor(parcel: Parcel? = null)
    : ImglySettings(parcel) {

    /**
     * Backed by PROPERTIES.HDR_ON, so it starts as false.
     */
    private val hdrOnSetting: BooleanPref = BooleanPref(PROPERTIES.HDR_ON)

    /**
     * Starts at FlashMode.AUTO through PROPERTIES.FLASH_MODE.
     */
    val flashModeSetting: EnumPref<FlashMode> = EnumPref<FlashMode>(PROPERTIES.FLASH_MODE)

    /**
     * Starts at CameraFacing.BACK through PROPERTIES.CAMERA_FACING.
     */
    val cameraFacingSetting: EnumPref<CameraFacing> = EnumPref<CameraFacing>(PROPERTIES.CAMERA_FACING)

    /**
     * The uri to save the image to. Is null after creation of the State. Call [prepareOutputUri] to create a fresh uri.
     */
    var outputUri: Uri? = null

    /**
     * Prepare a uri to pass it to camera input
     */
    @Suppress("MemberVisibilityCanPrivate")
    fun prepareOutputUri(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        val settings = getStateOf(CameraSettings::class)
        // Output types other than the three handled here call neither callback and leave outputUri
        // as it was.
        when (settings.outputType) {
            OutputType.TEMP -> {
                try {
                    // Saves the image to a temporary file
                    val image = File.createTempFile("imgly_", ".jpg")
                    // createTempFile picks a unique name with prefix imgly_ and suffix .jpg in the
                    // default temporary directory.
                    outputUri = Uri.fromFile(image)
                    onSuccess()
                } catch (e: IOException) {
                    // On IOException outputUri stays unchanged and onError tells the caller.
                    e.printStackTrace()
                    onError()
                }
            }
            OutputType.USER_URI -> {
                // Gives access to the given user uri
                outputUri = settings.userUri
                // The user uri is copied as it is, so outputUri can be null here while onSuccess
                // is still called.
                onSuccess()
            }
            OutputType.GALLERY_URI -> {
                // Create uri on the fly
                val directory = settings.directory ?: ""
                // With no file name set, the current time in milliseconds becomes the name before
                // SaveSettings.fileNameBuilder turns it into the final file name.
                val imageFileName = SaveSettings.fileNameBuilder(settings.fileName
                        ?: System.currentTimeMillis().toString())
                val format = ExportFormat.IMAGE_JPEG
                // The uri arrives in the callback, and a null result is still stored in outputUri
                // before onError runs. The activity must be an ImgLyActivity, or the cast throws
                // ClassCastException before any callback fires.
                ExportUriProvider.createGalleryUri(directory, imageFileName, {
                    outputUri = it
                    if (it == null) onError() else onSuccess()
                }, format, activity as ImgLyActivity)
            }
            else -> {
            }
        }
    }

    final override fun describeContents(): Int {
        return 0
    }

    /**
     * Always returns false.
     */
    final fun allowsRevert(): Boolean {
        return false
    }

    /**
     * Each constant builds its PrefManger.Config once from its own name and default value, and
     * getConfig hands back that same instance.
     */
    enum class PROPERTIES(defaultValue: Any) : PrefManger.Property {
        HDR_ON(false),
        FLASH_MODE(FlashMode.AUTO),
        CAMERA_FACING(CameraFacing.BACK);

        @JvmField
        val config: PrefManger.Config = PrefManger.Config(name, defaultValue)

        override fun getConfig(): PrefManger.Config {
            return config
        }
    }

    companion object {

        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<CameraState> = object : Parcelable.Creator<CameraState> {
            // Rebuilds the state through the Parcel constructor.
            override fun createFromParcel(source: Parcel): CameraState = CameraState(source)
            override fun newArray(size: Int): Array<CameraState?> = arrayOfNulls(size)
        }
    }
}
