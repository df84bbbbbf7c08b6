package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import android.graphics.ColorMatrix
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextDesignSpriteLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/**
 * Config of the text sticker in the UI
 */
open class TextDesignLayerSettings
/**
 * These constructors are kept so they can still be found reflectively by name.
 */
@Keep
@JvmOverloads
constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {


    /**
     * Default Text Color
     */
    var color: Int by ImglySettings.SettingsProperty(
        -0x1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TextDesignLayerSettings.COLOR"), null, null, null, null, null
    )

    /**
     * Text
     */
    var text: String by ImglySettings.SettingsProperty(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Random seed of the design
     */
    var seed: Long by ImglySettings.SettingsProperty(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Last known size value, initially -1
     */
    var lastSizeValue: Double = -1.0

    /**
     * <p> Value between 0..1</p>
     * The relative size of the sticker to a preview box
     */
    var sizeValue: Double by ImglySettings.SettingsProperty(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )


    // The padding is stored as a Double. Changing it sends the padding event.
    var padding: Double by ImglySettings.SettingsProperty(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TextDesignLayerSettings.PADDING"), null, null, null, null, null
    )

    /**
     * Draw the text design inverted
     */
    var isTextDesignInverted: Boolean by ImglySettings.SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Selected text design.
     */
    var stickerConfigValue: TextDesign? by ImglySettings.SettingsProperty(
        null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Selected text design, which must be set
     */
    val stickerConfig: TextDesign
        get() = stickerConfigValue!!


    @Keep
    constructor(stickerConfig: TextDesign) : this() {
        // This runs after the parcel-less primary constructor, so every other property still holds
        // its default value.
        stickerConfigValue = stickerConfig
    }

    final override fun createLayer(): LayerContract {
        // This requires the settings to be attached to a state handler, otherwise it throws.
        // The layer class is taken by name while TextDesignSpriteLayer is out of the build.
        return TextDesignSpriteLayer(settingsHandler, this)
    }

    // What the sprite layer (TextDesignSpriteLayer) reads and writes of the layer's placement and look.

    /** Aspect (width / height) of the last rendered design; below zero until it was rendered once. */
    var lastAspect: Double = -1.0

    fun positionX(): Double = normalizedXValue
    fun positionY(): Double = normalizedYValue
    fun size(): Double = sizeValue
    fun rotation(): Float = rotationValue
    fun isInverted(): Boolean = isTextDesignInverted
    fun isHorizontalFlipped(): Boolean = horizontalMirrored
    fun textDesign(): TextDesign = stickerConfig
    fun isPositioned(): Boolean = hasInitialPosition
    fun colorMatrix(): ColorMatrix = computeColorMatrix()

    /** Fires [event] (a full event name) to the callbacks and the state handler. */
    fun fireEvent(event: String, @Suppress("UNUSED_PARAMETER") androidThread: Boolean) {
        dispatchEvent(event, false)
    }

    // Every event fired through fireEvent is also sent with this class prefix.
    final override fun prefixEvent(event: String): String = "TextDesignLayerSettings.$event"

    final override val toolId: String get() = "imgly_tool_text_design_options"
    final override val defaultScale: Float get() = 1f
    fun isRotationEnabled(): Boolean = false

    final override val isSelectable: Boolean get() = true
    // Several text designs may be on the canvas (the option panel adds one more and brings one to front).
    final override val isSingleton: Boolean get() = false
    // This fixed value orders the layer relative to the other layer kinds.
    fun getLayerOrder(): Int = 12
    // The layer is only available while the text design feature is enabled.
    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.TEXT_DESIGN)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignLayerSettings> {
            // This restores the state through the parcel constructor, which mirrors what the
            // superclass reads.
            override fun createFromParcel(source: Parcel): TextDesignLayerSettings {
                return TextDesignLayerSettings(source)
            }

            override fun newArray(size: Int): Array<TextDesignLayerSettings?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val MIN_PADDING = 0.05

        @JvmField
        val MAX_SCALE = 2.5

        @JvmField
        val MIN_SIZE = 0.05

        @JvmField
        val MAX_SIZE = 3.0
    }
}
