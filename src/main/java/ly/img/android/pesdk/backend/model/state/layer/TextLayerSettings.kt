/*
 * Holds the persisted state of one text layer: text size, width, and the text sticker config, each
 * stored through ImglySettings.SettingsProperty delegates. It can be rebuilt from a Parcel through
 * CREATOR or created from a config. setPosition writes position and rotation and clamps the text
 * size, then derives the width from it and dispatches events prefixed with "TextLayerSettings.".
 * The layer is not a singleton, can be selected, and creates a TextGlLayer as its renderer.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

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
         * These bounds clamp the text size in setPosition. A requested size outside 0.01..1.5 is
         * pulled to the nearest bound.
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
        // The config is set after the no-argument constructor has run with a null parcel, so it
        // replaces the TextStickerConfig.EMPTY default.
        this.stickerConfig = stickerConfig
    }

    /**
     * Text size of the sticker.
     */
    var stickerTextSizeValue: Double by ImglySettings.SettingsProperty(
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
    var stickerWidthValue: Double by ImglySettings.SettingsProperty(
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
    var stickerConfig: TextStickerConfig by ImglySettings.SettingsProperty(
        TextStickerConfig.EMPTY,
        TextStickerConfig::class.java,
        RevertStrategy.CLONE_REVERT,
        true,
        arrayOf("TextLayerSettings.CONFIG"),
        null, null, null, null, null
    )

    final override val toolId: String get() = "imgly_tool_text_options"
    fun getLayerOrder(): Int = 12
    final override val defaultScale: Float get() = 1f
    final override val isSelectable: Boolean get() = true
    final override val isSingleton: Boolean get() = false
    /**
     * Each call builds a new TextGlLayer from the settings handler and this state.
     */
    final override fun createLayer(): LayerContract = TextGlLayer(settingsHandler, this)
    final override fun prefixEvent(event: String): String = "TextLayerSettings.$event"

    /**
     * Sets position, rotation, text size and width of the text layer.
     */
    fun setPosition(
        normalizeXValue: Double, normalizeYValue: Double,
        normalizeWidthValue: Double, normalizeWidth: Double,
        rotation: Float
    ) {
        // Position and rotation are stored unchanged, and the layer is marked as having an initial
        // position.
        hasInitialPosition = true
        normalizedXValue = normalizeXValue
        normalizedYValue = normalizeYValue
        rotationValue = rotation

        // Clamping and the TEXT_SIZE event happen only when the requested size differs from the
        // stored one.
        if (stickerTextSizeValue != normalizeWidthValue) {
            val textSize = MathUtils.clamp(normalizeWidthValue, MIN_TEXT_SIZE_VALUE, MAX_TEXT_SIZE_VALUE)

            stickerTextSizeValue = textSize
            dispatchEvent("TextLayerSettings.TEXT_SIZE", false)
        }

        // The width is scaled by the ratio of the stored size to the requested one, so clamping
        // shrinks or grows it the same way. For example, a request of 2.0 with width 0.8 clamps to
        // 1.5 and gives a width of 1.5/2.0·0.8 = 0.6. An unclamped request leaves the width at
        // normalizeWidth.
        val widthNorm = (stickerTextSizeValue / normalizeWidthValue) * normalizeWidth
        stickerWidthValue = widthNorm
        // These three events are dispatched after every call, even when the size did not change.
        dispatchEvent("TextLayerSettings.SpriteLayer.POSITION", false)
        dispatchEvent("TextLayerSettings.BOUNDING_BOX", false)
        dispatchEvent("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID", false)
    }

    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.TEXT)

}
