package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class VideoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {

    /**
     * -1 is the default and acts as the unset value; every video setting here has an empty
     * event-name array, so none raises a named event.
     */
    val bitRateSetting = ImglySettings.Value(-1, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
    val bitsPerPixelSetting = ImglySettings.Value<Float?>(null, Float::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
    /**
     * Defaults to ImageSize.EMPTY, taken from the companion object below.
     */
    val exportSizeSetting = ImglySettings.Value(defaultExportSize, ImageSize::class.java, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
    /**
     * Default limit is 3840 by 2160, with 0 given as the third ImageSize argument.
     */
    val exportSizeLimitSetting = ImglySettings.Value(ImageSize(3840, 2160, 0), ImageSize::class.java,
            RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * Default is 2; the property name says the unit is seconds.
     */
    val iFrameIntervalSetting = ImglySettings.Value(2, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
    val allowFastTrimSetting = ImglySettings.Value(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)
    val allowOrientationMatrixMetadataSetting = ImglySettings.Value(false, Boolean::class.javaObjectType,
            RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * -1 is the default and acts as the unset value, like bitRate.
     */
    val exportFrameRateSetting = ImglySettings.Value(-1, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf<String>(), null, null, null, null, null)

    /**
     * This is the size at which the video export will be rendered.
     */
    var exportSize by exportSizeSetting

    /**
     * The frame rate of the exported video.
     */
    var exportFrameRate by exportFrameRateSetting


    /**
     * Upper limit of the export size, 3840x2160 by default.
     */
    var exportSizeLimit by exportSizeLimitSetting


    /**
     * Target video bit rate.
     */
    var bitRate by bitRateSetting

    /**
     * Bits per pixel of the exported video, `null` by default.
     */
    var bitsPerPixel by bitsPerPixelSetting


    /**
     * The interval of I-frames (in seconds)
     */
    var iFrameIntervalInSeconds by iFrameIntervalSetting


    /**
     * Allows a faster export of trimmed videos.
     *
     * By default this setting is `false`
     */
    var allowFastTrim by allowFastTrimSetting

    /**
     * Allows writing the orientation matrix as metadata of the exported video.
     *
     * By default this setting is `false`
     */
    var allowOrientationMatrixMetadata by allowOrientationMatrixMetadataSetting

    companion object {
        /**
         * Shared instance used as the exportSize default, also exposed to Java as a static field.
         */
        @JvmField
        val defaultExportSize = ImageSize.EMPTY

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): VideoEditorSaveSettings {
                return VideoEditorSaveSettings(source)
            }

            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
