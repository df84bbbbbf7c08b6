package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Settings that contains all info to draw and transform the sprite layer
 */
abstract class SpriteLayerSettings
/**
 * Constructor to create SpriteLayerSettings from Parcel.
 */
@JvmOverloads
constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /**
     * The x position of the sticker on a 0..1 range. It starts on the left side.
     */
    var normalizedXValue: Double by ImglySettings.SettingsProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * The y position of th sticker on a 0..1 range. It starts on the top side.
     */
    var normalizedYValue: Double by ImglySettings.SettingsProperty(
        0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Current rotation value [0..360]
     */
    var rotationValue: Float by ImglySettings.SettingsProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Flag to check if the initial position is set.
     * This value will not reset;
     */
    var hasInitialPosition: Boolean by ImglySettings.SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
    )
    /**
     * The layer should colorise by drawing a solid color instead.
     * Use only the alpha channel of the other content.
     * If a SolidColor is set the use of an ColorizeColor is disabled.
     */
    var solidColorValue: Int by ImglySettings.SettingsProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * The layer should colorise by multiply the other colors to the color filter.
     * Use only the alpha channel of the other content.
     * If a SolidColor is set the use of an ColorizeColor is disabled.
     */
    var colorizeColorValue: Int by ImglySettings.SettingsProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Final color matrix
     */
    val colorMatrixValue: ColorMatrix by ImglySettings.SettingsProperty(
        ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Opacity [0..1]
     */
    var opacityValue: Float by ImglySettings.SettingsProperty(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Contrast [-1..1]
     */
    var contrastValue: Float by ImglySettings.SettingsProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Brightness [-1..1]
     */
    var brightnessValue: Float by ImglySettings.SettingsProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * Saturation [-1..1] (the final value is: saturation_value + 1)
     */
    var saturationValue: Float by ImglySettings.SettingsProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Flag to check if the layer is mirred horizontally
     */
    var horizontalMirrored: Boolean by ImglySettings.SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Start time relative to the video that is currently playing
     */
    var startTimeInNano: Long by ImglySettings.SettingsProperty(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"), null, null, null, null, null
    )
    /**
     * End time relative to the video that is currently playing
     */
    var endTimeInNanoValue: Long by ImglySettings.SettingsProperty(
        -1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"), null, null, null, null, null
    )

    /**
     * End time, or a very large value if no positive end time is set
     */
    val endTimeInNano: Long
        get() = endTimeInNanoValue.takeIf { it > 0L } ?: Long.MAX_VALUE / 2

    /**
     * Marks the color matrix to be recomputed on the next access
     */
    fun invalidateColorMatrix() {
        // This only sets the flag. The matrix is rebuilt lazily by computeColorMatrix, and only
        // there is the color filter event fired.
        colorMatrixDirty.set(true)
    }

    /**
     * Mirror the sticker horizontally
     */
    fun flipHorizontal() {
        horizontalMirrored = !horizontalMirrored
        fireEvent("SpriteLayer.FLIP_HORIZONTAL")
        fireEvent("SpriteLayer.PLACEMENT_INVALID")
    }

    /**
     * Mirror the sticker vertically
     */
    fun flipVertical() {
        // Rotating by 180° and then mirroring horizontally gives a vertical flip. The modulo keeps
        // a non-negative rotation below 360.
        rotationValue = (rotationValue + 180) % 360
        horizontalMirrored = !horizontalMirrored
        fireEvent("SpriteLayer.FLIP_VERTICAL")
        fireEvent("SpriteLayer.PLACEMENT_INVALID")
    }

    // The flag starts true, so the first call to computeColorMatrix always builds the matrix.
    private val colorMatrixDirty = AtomicBoolean(true)

    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        // Reverting marks the matrix dirty, so the next access rebuilds it from the saved
        // values.
        invalidateColorMatrix()
    }

    /**
     * Returns the final color matrix that is used to colorize, brighten, darken, invert, mult colorize
     * saturate ...  everything the layer should do.
     *
     * @return a matrix that should be applied to the paint
     */
    fun computeColorMatrix(): ColorMatrix {
        // Only the thread that flips the dirty flag from true to false rebuilds the matrix. Every
        // other caller returns the cached matrix as it stands, so a recomputation fires the color
        // filter event exactly once.
        if (colorMatrixDirty.compareAndSet(true, false)) {
            // The cached matrix is reset and rebuilt in place on each recomputation, so callers
            // holding the returned reference see the new values.
            colorMatrixValue.reset()

            // A solid color takes precedence, so any colorize color is ignored while a non-zero
            // solid color is set. A value of 0 means no solid color.
            if (solidColorValue != 0) {
                // These channels stay in the 0..255 range because they go into the offset column,
                // which is applied on the 0..255 scale. For example, red 255 makes every output
                // red 255.
                val red: Float = Color.red(solidColorValue).toFloat()
                val green: Float = Color.green(solidColorValue).toFloat()
                val blue: Float = Color.blue(solidColorValue).toFloat()
                // Alpha is scaled to 0..1 because it multiplies the source alpha. Only the shape
                // of the content survives, so a half-transparent color halves its opacity.
                val alpha: Float = Color.alpha(solidColorValue) / 255f
                colorMatrixValue.postConcat(ColorMatrix().apply {
                    // Desaturating first leaves luminance only. In the solid branch that is then
                    // discarded by the zero RGB columns.
                    setSaturation(0f)
                    postConcat(
                        ColorMatrix(
                            floatArrayOf(
                                0f, 0f, 0f, 0f, red,
                                0f, 0f, 0f, 0f, green,
                                0f, 0f, 0f, 0f, blue,
                                0f, 0f, 0f, alpha, 0f
                            )
                        )
                    )
                })
            } else if (colorizeColorValue != 0) {
                // In the colorize branch the channels are scaled to 0..1 and multiply the gray
                // value. For example, a gray of 200 with red 128 gives about 100 red.
                val red: Float = Color.red(colorizeColorValue) / 255f
                val green: Float = Color.green(colorizeColorValue) / 255f
                val blue: Float = Color.blue(colorizeColorValue) / 255f
                val alpha: Float = Color.alpha(colorizeColorValue) / 255f
                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(
                        ColorMatrix(
                            floatArrayOf(
                                red, 0f, 0f, 0f, 0f,
                                0f, green, 0f, 0f, 0f,
                                0f, 0f, blue, 0f, 0f,
                                0f, 0f, 0f, alpha, 0f
                            )
                        )
                    )
                })
            }
            // These adjustments are always applied after any solid or colorize step, in the order
            // saturation, contrast, brightness, opacity. Reordering them changes the result.
            colorMatrixValue.postConcat(ColorMatrix().apply {
                // A stored value of 0 maps to a saturation of 1, which leaves colors unchanged. A
                // value of -1 gives grayscale.
                setSaturation(saturationValue + 1f)
            })
            colorMatrixValue.postConcat(ColorMatrixUtils.contrast(contrastValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.brightness(brightnessValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.opacity(opacityValue))
            fireEvent("SpriteLayer.COLOR_FILTER")
        }
        return colorMatrixValue
    }

    /**
     * Prefix all triggered events with a class unique string
     *
     * @param event the event name that needs to prefixed
     * @return a prefix string
     */
    abstract fun prefixEvent(event: String): String

    /**
     * Sends the event and, if it differs, also its class prefixed form
     *
     * @see SpriteLayerSettings.prefixEvent
     */
    fun fireEvent(event: String) {
        // The plain event is always sent first. The prefixed form is only sent when prefixEvent
        // actually changes the name, so no event is sent twice.
        dispatchEvent(event, false)
        val prefixEvent = prefixEvent(event)
        if (prefixEvent != event) {
            dispatchEvent(prefixEvent, false)
        }
    }
}
