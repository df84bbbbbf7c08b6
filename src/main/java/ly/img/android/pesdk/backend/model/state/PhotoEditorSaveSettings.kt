/*
 * Adds JPEG quality and EXIF handling to the shared save settings. Both are stored as settings
 * values with RevertStrategy.NONE. A Parcelable CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeDefault
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {
    /**
     * The default is ExifModeDefault(0), and the empty name array lists no change event for this
     * value.
     */
    val exifModeSetting = ImglySettings.Value<ExifMode>(ExifModeDefault(0), ExifMode::class.java, RevertStrategy.NONE,
            true, arrayOf<String>(), null, null, null, null, null)
    /**
     * The default is 80, and changes are reported under the AbstractSaveSettings.JPEG_QUALITY
     * name.
     */
    val jpegQualitySetting = ImglySettings.Value(80, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf("AbstractSaveSettings.JPEG_QUALITY"), null, null, null, null, null)

    /**
     * Please read the documentation of [ExifMode] to learn more about its abilities
     *
     * @see ExifMode
     */
    var exifMode by exifModeSetting

    /**
     * Quality of the exported jpeg, 80 by default.
     */
    var jpegQuality by jpegQualitySetting

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
                return PhotoEditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
