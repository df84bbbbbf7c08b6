/*
 * Stands in for a singleton layer inside a parcelled layer list. It writes only the class of the
 * state it refers to, and it has no layer of its own.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Stands in a parcelled [LayerListSettings] for a singleton layer (a state of the editor such as
 * the transform or frame settings): only its class is written, and the attached list swaps it for
 * the live state of that class.
 */
class AbsStaticLayerReferance @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /**
     * Null unless it was read from a parcel or set by the caller.
     */
    @JvmField
    var stateClass: Class<out Settings<*>>? = null

    /**
     * The superclass constructor has already read its own fields by now, which keeps this read in
     * the order that writeToParcel writes.
     */
    init {
        if (parcel != null) {
            @Suppress("UNCHECKED_CAST")
            stateClass = parcel.readSerializable() as Class<out Settings<*>>?
        }
    }

    /**
     * This always throws, so reading layer or calling onAddedToLayerList on a reference fails.
     */
    override fun createLayer(): LayerContract =
        throw IllegalStateException("A layer reference has no layer; it is swapped for $stateClass when attached")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The class goes after the superclass fields, matching the read in init.
        dest.writeSerializable(stateClass)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AbsStaticLayerReferance> {
            override fun createFromParcel(source: Parcel) = AbsStaticLayerReferance(source)
            override fun newArray(size: Int) = arrayOfNulls<AbsStaticLayerReferance>(size)
        }
    }
}
