/*
 * A toggle option that starts untoggled when built from an id and a text resource, and is rebuilt
 * through ToggleOption's Parcel constructor otherwise.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

class ToggleOptionItem : ToggleOption {

    /**
     * Zero means the parceled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor(id: Int, textRes: Int) : super(id, textRes) {
        toggled = false
    }

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToggleOptionItem> {
            override fun createFromParcel(source: Parcel) = ToggleOptionItem(source)

            override fun newArray(size: Int): Array<ToggleOptionItem?> = arrayOfNulls(size)
        }
    }

}
