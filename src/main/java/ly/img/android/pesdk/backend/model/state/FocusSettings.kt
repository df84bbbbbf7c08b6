/*
 * Stores the focus tool's values as settings properties, each declared with an invalidate token.
 * Centre and angle share FocusSettings.POSITION, both radii share GRADIENT_RADIUS, and intensity
 * and mode have their own. Centre, angle and radii can only be written together through
 * setFocusPosition, which keeps the outer radius from falling below the inner one; intensity and
 * mode are set directly. The default mode NO_FOCUS makes hasChanges false, so a fresh instance
 * counts as no edit.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FocusUILayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the focus (blur) tool that RoxFocusOperation renders and FocusUILayer shows: the
 * mode, the sharp centre relative to the image (0..1 of its width and height), the inner and outer
 * radius as parts of the image's shorter side, the angle of a linear or mirrored focus (degrees)
 * and the blur intensity (0..1).
 */
open class FocusSettings : AbsLayerSettings {

    /**
     * NO_FOCUS is the one mode for which hasChanges reports false.
     */
    enum class MODE {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The centre defaults to the middle of the image, 0.5 of its width and 0.5 of its height.
     */
    private val focusXSetting = settingsProperty(0.5, invalidateTokens = arrayOf("FocusSettings.POSITION"))

    private val focusYSetting = settingsProperty(0.5, invalidateTokens = arrayOf("FocusSettings.POSITION"))

    /**
     * Inner radius 0.2 and outer 0.3 of the shorter side: on a 1000 x 600 image the blur starts
     * 120 px from the centre and is full at 180 px.
     */
    private val innerRadiusSetting = settingsProperty(0.2, invalidateTokens = arrayOf("FocusSettings.GRADIENT_RADIUS"))

    private val outerRadiusSetting = settingsProperty(0.3, invalidateTokens = arrayOf("FocusSettings.GRADIENT_RADIUS"))

    /**
     * The angle shares the POSITION token with the centre, so a rotation is declared under the
     * same token as a move.
     */
    private val angleSetting = settingsProperty(0f, invalidateTokens = arrayOf("FocusSettings.POSITION"))

    private val intensitySetting = settingsProperty(0.5f, invalidateTokens = arrayOf("FocusSettings.INTENSITY"))

    private val modeSetting = settingsProperty(MODE.NO_FOCUS, invalidateTokens = arrayOf("FocusSettings.MODE"))

    /**
     * Read-only from outside; setFocusPosition is the one writer of the five placement values.
     */
    var focusX: Double by focusXSetting
        private set

    var focusY: Double by focusYSetting
        private set

    var focusInnerRadius: Double by innerRadiusSetting
        private set

    var focusOuterRadius: Double by outerRadiusSetting
        private set

    var focusAngle: Float by angleSetting
        private set

    /** The blur strength, 0..1. */
    var intensity: Float by intensitySetting

    var focusMode: MODE by modeSetting

    /**
     * Places the sharp area: centre ([x], [y], 0..1 of the image), [angle] in degrees, and the
     * radii where the blur starts and where it is full, as parts of the image's shorter side. The
     * outer radius is kept at least the inner one.
     */
    fun setFocusPosition(x: Double, y: Double, angle: Float, innerRadius: Double, outerRadius: Double) {
        focusX = x
        focusY = y
        focusAngle = angle
        focusInnerRadius = innerRadius
        // An outer radius below the inner one is raised to it: inner 0.4 with outer 0.3 stores 0.4
        // for both.
        focusOuterRadius = Math.max(innerRadius, outerRadius)
    }

    override fun createLayer(): LayerContract = FocusUILayer(getStateHandler())

    override val toolId: String
        get() = "imgly_tool_focus"

    /** A focus changes the image only in a focus mode. */
    override val hasChanges: Boolean
        get() = focusMode != MODE.NO_FOCUS

    override val isFeatureEnabled: Boolean
        get() = hasFeature(Feature.FOCUS)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel): FocusSettings = FocusSettings(source)

            override fun newArray(size: Int): Array<FocusSettings?> = arrayOfNulls(size)
        }
    }
}
