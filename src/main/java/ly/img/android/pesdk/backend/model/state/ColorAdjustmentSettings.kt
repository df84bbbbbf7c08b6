/*
 * Holds the colour adjustment values, each a Float stored through ImglySettings.SettingsProperty
 * with a primitive revert strategy. Every adjustment lists two names: its own, such as
 * ColorAdjustmentSettings.GAMMA, and the shared ColorAdjustmentSettings.PREVIEW_DIRTY, so all
 * twelve values carry the same second name. Only gamma starts at 1; the other eleven start at 0.
 * Whether the settings apply depends on the ADJUSTMENTS feature, and CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {
    /**
     * Creates the settings with every adjustment at its default.
     */
    constructor() : super()

    /**
     * Restores the settings from a Parcel; CREATOR calls this path.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Starts at 1, unlike every other adjustment in this class.
     */
    var gamma: Float by ImglySettings.SettingsProperty(
            1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.GAMMA",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    /**
     * Starts at 0, like all adjustments below it.
     */
    var blacks: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.BLACKS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var whites: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.WHITES",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var shadow: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.SHADOW",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var clarity: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.CLARITY",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var exposure: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.EXPOSURE",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var contrast: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.CONTRAST",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    /**
     * Starts at 0 and pairs its own HIGHLIGHT name with PREVIEW_DIRTY.
     */
    var highlight: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.HIGHLIGHT",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var sharpness: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.SHARPNESS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var saturation: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.SATURATION",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    var brightness: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.BRIGHTNESS",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    /**
     * The last adjustment; it also starts at 0 and lists PREVIEW_DIRTY after its own name.
     */
    var temperature: Float by ImglySettings.SettingsProperty(
            0F, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(
                    "ColorAdjustmentSettings.TEMPERATURE",
                    "ColorAdjustmentSettings.PREVIEW_DIRTY"
            ),
            null, null, null, null, null
    )

    /**
     * True only while hasFeature reports Feature.ADJUSTMENTS, and subclasses cannot change this
     * because it is final.
     */
    final override val isFeatureEnabled: Boolean
        get() = (hasFeature(Feature.ADJUSTMENTS))

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings> = object : Parcelable.Creator<ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings> {
            // Builds the settings from the Parcel with the second constructor.
            override fun createFromParcel(source: Parcel): ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings = ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings(source)
            override fun newArray(size: Int): Array<ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings?> = arrayOfNulls(size)
        }
    }
}
