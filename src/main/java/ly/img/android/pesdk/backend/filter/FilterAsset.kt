/*
 * Base filter asset. Subclasses append their own data after ConfigAsset's parcel state and
 * override the intensity properties, but configType stays FilterAsset for all of them, so every
 * filter kind is filed under one config type.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.ConfigAsset

/**
 * A filter of the filter tool, registered in the AssetConfig. [NONE] leaves the image as it is.
 * [defaultIntensity] is where the intensity slider snaps to when the filter is chosen,
 * [neutralStartPoint] where the slider's neutral mark sits.
 */
open class FilterAsset : ConfigAsset, Filter {

    constructor(id: String) : super(id)

    /**
     * Lets subclasses read the ConfigAsset state before their own fields.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    override val configType: Class<out ConfigAsset>
        get() = FilterAsset::class.java

    open val defaultIntensity: Float
        get() = 1f

    open val neutralStartPoint: Float
        get() = 0f

    /** Whether the filter has an intensity to change (every filter but [NONE]). */
    open val hasIntensity: Boolean
        get() = false

    companion object {
        /**
         * NONE is a plain FilterAsset with this id, so it keeps hasIntensity false,
         * defaultIntensity 1 and neutralStartPoint 0.
         */
        const val NONE_ID = "imgly_filter_none"

        /** No filter. */
        @JvmField
        val NONE = FilterAsset(NONE_ID)

        @JvmField
        val CREATOR: Parcelable.Creator<FilterAsset> = object : Parcelable.Creator<FilterAsset> {
            // Always builds a plain FilterAsset; each subclass has its own CREATOR that also reads
            // its extra fields.
            override fun createFromParcel(source: Parcel) = FilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterAsset>(size)
        }
    }
}
