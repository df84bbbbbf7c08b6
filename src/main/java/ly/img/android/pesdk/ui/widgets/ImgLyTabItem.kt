/*
 * A selectable tab entry drawn with the action bar tab layout, whose equality, hash and parcel
 * form rest on its name alone.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AbstractItem

class ImgLyTabItem(name: String, icon: ImageSource?) : AbstractItem(name, icon) {

  override fun isSelectable() = true

  override fun getLayoutResId() = R.layout.imgly_widget_actionbar_tab

  override fun equals(other: Any?): Boolean {
    // A non-tab argument makes the right side null, so the result is false for any non-null name.
    return name == (other as? ImgLyTabItem)?.name ?: null
  }

  override fun hashCode(): Int {
    return name.hashCode()
  }

  /**
   * Only the name is written, so the item is rebuilt with a null icon, and with an empty name if
   * the read string is null.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
  }

  class TabItemCreator : Parcelable.Creator<ImgLyTabItem> {
    override fun createFromParcel(parcel: Parcel): ImgLyTabItem {
      return ImgLyTabItem(parcel.readString() ?: "", null)
    }

    override fun newArray(size: Int): Array<ImgLyTabItem?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = TabItemCreator()
  }

}
