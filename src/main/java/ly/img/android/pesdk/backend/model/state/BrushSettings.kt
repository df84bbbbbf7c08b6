/*
 * Holds the brush tool's settings and its painting. Colour, size and hardness are settingsProperty
 * delegates, and each one sends its own token when it changes. BrushInitState watches the colour
 * token. The painting is left out of the generic history, and createSaveState and revertState
 * carry its own save state under PAINTING_KEY instead. The settings report changes only once
 * strokes exist. createLayer builds a PaintGlLayer bound to the handler and to these settings.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the brush tool: the brush the next stroke is painted with (colour, size as a part of
 * the image's shorter side, hardness 0..1) and the [painting], the strokes made so far, which
 * PaintGlLayer draws. The strokes go into the history with the other values.
 */
open class BrushSettings : AbsLayerSettings {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * A change sends BrushSettings.COLOR, which is the token BrushInitState checks.
     */
    private val colorSetting = settingsProperty(DEFAULT_COLOR, invalidateTokens = arrayOf("BrushSettings.COLOR"))

    private val sizeSetting = settingsProperty(DEFAULT_SIZE, invalidateTokens = arrayOf("BrushSettings.SIZE"))

    private val hardnessSetting = settingsProperty(DEFAULT_HARDNESS, invalidateTokens = arrayOf("BrushSettings.HARDNESS"))

    /**
     * NONE keeps the generic history away from the painting object. It is saved separately in
     * createSaveState.
     */
    private val paintingSetting = settingsProperty(Painting(), RevertStrategy.NONE)

    var brushColor: Int by colorSetting

    var brushSize: Float by sizeSetting

    var brushHardness: Float by hardnessSetting

    /** The strokes painted so far; kept in the history through its own save state. */
    val painting: Painting by paintingSetting

    /** The brush of the next stroke, made of the current values. */
    fun createBrush(): Brush = Brush(brushColor, brushSize.toDouble(), brushHardness.toDouble())

    /**
     * The superclass values are saved first, and then the painting's own save state is added under
     * PAINTING_KEY.
     */
    override fun createSaveState(): SaveState =
        super.createSaveState().also { it.values[PAINTING_KEY] = painting.createSaveState() }

    override fun revertState(saveState: SaveState) {
        // A save state without that key leaves the painting as it is, and the other values are
        // reverted afterwards.
        saveState.values[PAINTING_KEY]?.let { painting.revertState(it) }
        super.revertState(saveState)
    }

    /**
     * Only strokes count as changes, so changing just the colour or size doesn't.
     */
    override val hasChanges: Boolean
        get() = painting.chunks.isNotEmpty()

    override val isFeatureEnabled: Boolean
        get() = hasFeature(Feature.BRUSH)

    /**
     * getStateHandler throws while the settings are not attached to a handler.
     */
    override fun createLayer(): LayerContract = PaintGlLayer(getStateHandler(), this)

    override val toolId: String
        get() = "imgly_tool_brush"

    companion object {
        private const val PAINTING_KEY = "BrushSettings.painting"
        /**
         * -0x1 is 0xFFFFFFFF, which as an Android colour int is opaque white.
         */
        private const val DEFAULT_COLOR = -0x1
        /**
         * This is a part of the shorter side: on an image with a 1000 px shorter side, it is 50
         * px.
         */
        private const val DEFAULT_SIZE = 0.05f
        private const val DEFAULT_HARDNESS = 0.5f

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)

            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }
}
