package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.layer.base.k
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.q

/**
 * This is the state for handle a text layer on the canvas.
 */
open class TextLayerSettings @Keep @JvmOverloads constructor (parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    companion object {

        /**
         * Creator for parcelable
         */
        @JvmField
        val CREATOR = object: Parcelable.Creator<TextLayerSettings> {
            override fun createFromParcel(source: Parcel): TextLayerSettings {
                return TextLayerSettings(source)
            }

            override fun newArray(size: Int): Array<TextLayerSettings?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Bounds used to clamp stickerTextSizeValue in setPosition.
         */
        @JvmField
        val MIN_TEXT_SIZE_VALUE = 0.01
        @JvmField
        val MAX_TEXT_SIZE_VALUE = 1.5
    }

    /**
     * Creates the settings for the given text sticker config.
     */
    @Keep
    constructor(stickerConfig: TextStickerConfig) : this() {
        this.stickerConfig = stickerConfig
    }

    /**
     * Text size of the sticker.
     */
    var stickerTextSizeValue: Double by ImglySettings.c(
        0.05,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Width of the sticker, -1 if not set.
     */
    var stickerWidthValue: Double by ImglySettings.c(
        -1.0,
        Double::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The text sticker config.
     */
    var stickerConfig: TextStickerConfig by ImglySettings.c(
        TextStickerConfig.NO_CONFIG,
        TextStickerConfig::class.java,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf("TextLayerSettings.CONFIG"),
        null, null, null, null, null
    )

    final override fun H(): String = "imgly_tool_text_options"
    final override fun M(): Int = 12
    final override fun I(): Float = 1f
    final override fun t(): Boolean = true
    final override fun L(): Boolean = false
    /**
     * Requires f() to be non-null; the !! throws otherwise.
     */
    final override fun B(): k = TextGlLayer(f()!!, this)
    final override fun d0(event: String): String = "TextLayerSettings.$event"

    /**
     * Sets position, rotation, text size and width of the text layer.
     */
    fun setPosition(
        normalizeXValue: Double, normalizeYValue: Double,
        normalizeWidthValue: Double, normalizeWidth: Double,
        rotation: Float
    ) {
        A.h(this, SpriteLayerSettings.M[3], true)
        x.h(this, SpriteLayerSettings.M[0], normalizeXValue)
        y.h(this, SpriteLayerSettings.M[1], normalizeYValue)
        k0(rotation)

        // Only writes and announces the text size when it differs, so an unchanged size raises no
        // TEXT_SIZE event.
        if (stickerTextSizeValue != normalizeWidthValue) {
            // Keeps the size between MIN_TEXT_SIZE_VALUE and MAX_TEXT_SIZE_VALUE (0.01 to 1.5).
            val textSize = q.a(normalizeWidthValue, MIN_TEXT_SIZE_VALUE, MAX_TEXT_SIZE_VALUE)

            stickerTextSizeValue = textSize
            e("TextLayerSettings.TEXT_SIZE", false)
        }

        // Width is rescaled by the ratio of the stored text size to the requested one, so a
        // clamped size shrinks the width with it. Example: requested 2.0 is clamped to 1.5,
        // normalizeWidth 0.8 gives 1.5 / 2.0 * 0.8 = 0.6. A normalizeWidthValue of zero divides by
        // zero here.
        val widthNorm = (stickerTextSizeValue / normalizeWidthValue) * normalizeWidth
        stickerWidthValue = widthNorm
        // These events are dispatched after all fields are written, so listeners see the final
        // position, size and width together.
        e("TextLayerSettings.SpriteLayer.POSITION", false)
        e("TextLayerSettings.BOUNDING_BOX", false)
        e("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
    }

    final override fun x(): Boolean = k(Feature.TEXT)

}
