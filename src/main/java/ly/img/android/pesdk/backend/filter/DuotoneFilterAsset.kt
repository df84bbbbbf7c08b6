/*
 * Stores a duotone filter's two colours after FilterAsset's parcelled state and gives it an
 * adjustable intensity whose default and neutral mark both sit at 0.5. The parcel constructor and
 * writeToParcel must keep the same field order, because the colours are plain Ints with nothing
 * marking which is which.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * A duotone filter: dark pixels take [darkColor], light ones [lightColor]. The intensity runs from
 * the plain image (0) through the duotone (0.5) to a stronger contrast (1).
 */
class DuotoneFilterAsset : FilterAsset, DuotoneFilter {

    override val lightColor: Int
    override val darkColor: Int

    constructor(id: String, lightColor: Int, darkColor: Int) : super(id) {
        this.lightColor = lightColor
        this.darkColor = darkColor
    }

    /**
     * Reads the FilterAsset part first, then lightColor before darkColor, mirroring writeToParcel;
     * swapping the two reads would swap the colours.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        lightColor = parcel.readInt()
        darkColor = parcel.readInt()
    }

    override val hasIntensity: Boolean
        get() = true

    /**
     * Unlike FilterAsset's 1 and 0, both the snap point and the neutral mark here are 0.5.
     */
    override val defaultIntensity: Float
        get() = 0.5f

    override val neutralStartPoint: Float
        get() = 0.5f

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(lightColor)
        dest.writeInt(darkColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DuotoneFilterAsset> = object : Parcelable.Creator<DuotoneFilterAsset> {
            override fun createFromParcel(source: Parcel) = DuotoneFilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<DuotoneFilterAsset>(size)
        }
    }
}
