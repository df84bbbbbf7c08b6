/*
 * A sticker category entry that names a CustomStickersFragment subclass instead of holding
 * stickers; it always reports itself as a category and carries that fragment class through a
 * Parcel after the fields AbstractIdItem writes.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment

/**
 * @see CustomStickersFragment
 */
class StickerCategoryItem2 : AbstractIdItem {

    constructor(parcel: Parcel) : super(parcel) {
        @Suppress("UNCHECKED_CAST")
        fragmentClass = parcel.readSerializable() as Class<out CustomStickersFragment>
    }

    override fun getLayoutResId(): Int = R.layout.imgly_list_item_sticker_category

    fun isCategory(): Boolean = true

    @JvmField
    val fragmentClass: Class<out CustomStickersFragment>

    /**
     * Writes the superclass data before the class, so that the Parcel constructor, which reads the
     * superclass data first, finds the Serializable in the same place.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(fragmentClass)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerCategoryItem2> {
            override fun createFromParcel(source: Parcel) = StickerCategoryItem2(source)

            override fun newArray(size: Int): Array<StickerCategoryItem2?> = arrayOfNulls(size)
        }
    }
}
