/*
 * Carries a DialogFragment class alongside the sticker item data, so that the item and the dialog
 * type it refers to can travel together through a Parcel.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.DialogFragment

class DialogFragmentOption : StickerItem {


    /**
     * Reads the superclass fields first and then the Class, which mirrors writeToParcel; if either
     * order changed, the Serializable read would start on the wrong bytes.
     */
    constructor(parcel: Parcel) : super(parcel) {
        @Suppress("UNCHECKED_CAST")
        dialogClass = parcel.readSerializable() as Class<out DialogFragment>
    }

    @JvmField
    val dialogClass: Class<out DialogFragment>

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(dialogClass)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DialogFragmentOption> {
            override fun createFromParcel(source: Parcel): DialogFragmentOption {
                return DialogFragmentOption(source)
            }

            override fun newArray(size: Int): Array<DialogFragmentOption?> {
                return arrayOfNulls(size)
            }
        }
    }

}
