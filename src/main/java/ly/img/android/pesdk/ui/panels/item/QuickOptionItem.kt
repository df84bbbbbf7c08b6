/*
 * An option item drawn with the quick-option list row; it adds no state of its own, so it leaves
 * parceling to OptionItem and overrides no write method.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource

class QuickOptionItem : OptionItem {

    constructor(id: Int, @StringRes titleRes: Int, icon: ImageSource) : super(id, titleRes, icon)
    constructor(parcel: Parcel) : super(parcel)

    override fun getLayoutResId() = R.layout.imgly_list_item_quick_option

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<QuickOptionItem> {
            // Rebuilds the item through the Parcel constructor, which reads only what the
            // superclass wrote.
            override fun createFromParcel(source: Parcel) = QuickOptionItem(source)

            override fun newArray(size: Int): Array<QuickOptionItem?> = arrayOfNulls(size)
        }
    }
}
