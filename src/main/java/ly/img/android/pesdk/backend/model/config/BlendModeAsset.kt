/*
 * Wraps one BlendMode in an asset id, writes it to a parcel as the enum's ordinal after the base
 * asset fields, and restores it from that ordinal. Equality and hash use only the mode.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * Use to register a BlendModeAsset.
 */
class BlendModeAsset : ConfigAsset {
    /** The current [BlendMode].  */
    @JvmField
    val blendMode: BlendMode

    /**
     * Creates a new BlendModeAsset for the specified BlendMode
     *
     * @param id   The asset id
     * @param mode The BlendMode this asset represents
     */
    constructor(id: String, mode: BlendMode) : super(id) {
        this.blendMode = mode
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The ordinal is turned back into an index into BlendMode.values() when read, so
        // reordering the enum constants changes what older parcels decode to.
        dest.writeInt(blendMode.ordinal)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as BlendModeAsset
        // Only the mode is compared, not the id, so two assets with different ids but the same
        // mode are equal; hashCode matches this.
        return blendMode == that.blendMode
    }

    override fun hashCode(): Int {
        return blendMode.hashCode()
    }

    override val configType: Class<out ConfigAsset>
        get() = BlendModeAsset::class.java

    constructor(parcel: Parcel) : super(parcel) {
        val readInt = parcel.readInt()
        // A stored -1 yields NORMAL. Any other index outside values() throws.
        blendMode = if (readInt == -1) BlendMode.NORMAL else BlendMode.values()[readInt]
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlendModeAsset> =
            object : Parcelable.Creator<BlendModeAsset> {
                override fun createFromParcel(source: Parcel): BlendModeAsset {
                    return BlendModeAsset(source)
                }

                override fun newArray(size: Int): Array<BlendModeAsset?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
