/*
 * Holds four watermark values in settings delegates, each of which dispatches its own event name,
 * such as WatermarkSettings.SIZE, when its value changes. The public properties read and write
 * through the private delegates, which the Settings base finds by field for parcelling and the
 * history. By default there is no image, the size is 0.2, the inset is 0.05 and the corner is
 * BOTTOM_RIGHT.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the watermark that RoxWatermarkOperation draws over the image: the user's image, its
 * size and inset as parts of the shorter side of the crop, and the corner (or centre) it sits in.
 * Without an image no watermark is drawn.
 */
open class WatermarkSettings : ImglySettings {

    enum class Alignment {
        TOP_LEFT,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    constructor() : super()

    /**
     * Used by CREATOR; the base reads the parcelled bytes, and each delegate takes its value when
     * the delegates are first bound.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * The type argument is written out because a null default gives the reified helper nothing to
     * infer from, and it makes the recorded class ImageSource.
     */
    private val imageSetting = settingsProperty<ImageSource?>(null,
            invalidateTokens = arrayOf("WatermarkSettings.IMAGE"))

    /**
     * With a crop whose shorter side is 1000 px, a size of 0.2 gives a watermark whose longer side
     * is 200 px, and the default inset of 0.05 gives 50 px to the edges.
     */
    private val sizeSetting = settingsProperty(0.2f,
            invalidateTokens = arrayOf("WatermarkSettings.SIZE"))

    private val insetSetting = settingsProperty(0.05f,
            invalidateTokens = arrayOf("WatermarkSettings.INSET"))

    private val alignmentSetting = settingsProperty(Alignment.BOTTOM_RIGHT,
            invalidateTokens = arrayOf("WatermarkSettings.ALIGNMENT"))

    /** The watermark image, null for none. */
    var imageSource: ImageSource? by imageSetting

    /** The watermark's longer side as a part of the shorter side of the cropped image. */
    var size: Float by sizeSetting

    /** The distance to the image edges as a part of the shorter side of the cropped image. */
    var margin: Float by insetSetting

    var alignment: Alignment by alignmentSetting

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form Android's Parcelable lookup reads.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
            override fun createFromParcel(source: Parcel): WatermarkSettings = WatermarkSettings(source)

            override fun newArray(size: Int): Array<WatermarkSettings?> = arrayOfNulls(size)
        }
    }
}
