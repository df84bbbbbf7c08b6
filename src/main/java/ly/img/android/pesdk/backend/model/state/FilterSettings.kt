/*
 * Stores the image's filter asset and its intensity as reversible settings properties, each
 * applied to all and tied to its own invalidate token. The public intensity setter clamps into
 * 0..1 before writing the backing property, and instances can be rebuilt from a Parcel through
 * CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings state for the [FilterAsset] of the image.
 */
open class FilterSettings : ImglySettings {

    // <editor-fold desc="Parcelable and HasState">
    constructor() : super()

    /**
     * Used by CREATOR to restore a parceled instance.
     */
    constructor(parcel: Parcel) : super(parcel)

    private val filterSetting = settingsProperty(FilterAsset.NONE,
            strategy = RevertStrategy.PRIMITIVE,
            isApplyToAll = true,
            invalidateTokens = arrayOf(PROPERTY_FILTER))

    private val intensitySetting = settingsProperty(1f,
            strategy = RevertStrategy.PRIMITIVE,
            isApplyToAll = true,
            invalidateTokens = arrayOf(PROPERTY_INTENSITY))

    /**
     * Gets the current filter ([FilterAsset]).
     */
    var filterValue: FilterAsset by filterSetting

    /**
     * This backing property is unclamped; it is private so that writes pass through
     * filterIntensity.
     */
    private var filterIntensityValue: Float by intensitySetting

    /**
     * Used to modify the intensity of the current filter (range:  0..1);
     */
    var filterIntensity: Float
        get() = filterIntensityValue
        set(value) {
            // Out-of-range values are pinned, so 1.5 becomes 1 and -0.2 becomes 0.
            filterIntensityValue = MathUtils.clamp(value, 0f, 1f)
        }

    final override fun onAttach(stateHandler: StateHandler) {
        super.onAttach(stateHandler)
        // Runs only after the superclass has attached the state handler.
        initSettings()
    }

    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.FILTER)
    // </editor-fold>
    companion object {
        /**
         * Event types of an any [FilterGlLayer]
         */
        val PROPERTY_INTENSITY = "FilterSettings.INTENSITY"
        val PROPERTY_FILTER = "FilterSettings.FILTER"

        // @JvmField exposes CREATOR as a static field, where the Parcelable framework looks it up.
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel): FilterSettings = FilterSettings(source)

            override fun newArray(size: Int): Array<FilterSettings?> = arrayOfNulls(size)
        }
    }
}
