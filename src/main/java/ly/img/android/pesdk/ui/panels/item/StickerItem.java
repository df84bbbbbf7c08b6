/*
 * A sticker list entry keyed by a string id, whose label comes either from a string resource or
 * from a ready string. It never reports itself as selectable, uses the sticker layout, and leaves
 * parcel handling to AbstractIdItem.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class StickerItem extends AbstractIdItem {
  public static final Parcelable.Creator<StickerItem> CREATOR =
      new Parcelable.Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
          return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
          return new StickerItem[size];
        }
      };

  public StickerItem(String identifier, int labelRes, ImageSource icon) {
    super(identifier, labelRes, icon);
  }

  public StickerItem(String identifier, String label, ImageSource icon) {
    super(identifier, label, icon);
  }

  public StickerItem(Parcel local) {
    super(local);
  }

  public int describeContents() {
    return 0;
  }

  public boolean isSelectable() {
    // Fixed false, independent of the id or label.
    return false;
  }

  public int getLayoutResId() {
    return R.layout.imgly_list_item_sticker;
  }
}
