package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.alrolio.android.R;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Representing a "category", which contains a list of {@link StickerItem}, that will be supplied by a
 * {@link DataSourceArrayList} .
 *
 * @see StickerItem
 * @see DataSourceArrayList
 */
public final class StickerCategoryItem extends AbstractIdItem {

  public static final Creator<StickerCategoryItem> CREATOR = new Creator<StickerCategoryItem>() {
    public StickerCategoryItem createFromParcel(Parcel source) {
      return new StickerCategoryItem(source);
    }

    public StickerCategoryItem[] newArray(int size) {
      return new StickerCategoryItem[size];
    }
  };

  /**
   * Default Constructor
   *
   * @param id       sticker category id
   * @param textRes  {@link StringRes string resource} of the category title
   * @param preview  The {@link ImageSource image source} of the category preview
   * @param stickers The initial array represented by this {@link StickerCategoryItem}
   */
  public StickerCategoryItem(String id, @StringRes int textRes, ImageSource preview, @NonNull ArrayList<StickerItem> stickers) {
    super(id, textRes, preview);
    // Copies the given list into a new data source, so later changes to the caller's list are not
    // reflected here.
    this.stickers = new DataSourceArrayList<>();
    this.stickers.set(stickers);
  }

  public StickerCategoryItem(Parcel source) {
    super(source);
    // A null result from the parcel falls back to an empty list, so stickers is never null.
    DataSourceArrayList<StickerItem> temp = DataSourceArrayList.createTypedDataSourceArrayList(source,
      StickerItem.class.getClassLoader());
    stickers = temp == null ? new DataSourceArrayList<StickerItem>() : temp;
  }

  @NonNull
  public final DataSourceArrayList<StickerItem> stickers;

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_sticker_category;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof StickerCategoryItem) {
      StickerCategoryItem stickerCategoryItem = (StickerCategoryItem) o;
      // Equal only when both the id and the full sticker list match, which is stricter than the
      // id-only rule in the superclass.
      return this.getId().equals(stickerCategoryItem.getId()) && stickers.equals(stickerCategoryItem.stickers);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes only the list; items equal under equals have equal lists, so the hash contract still
    // holds.
    return stickers.hashCode();
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written with writeList after the superclass data, matching the read order in the parcel
    // constructor.
    dest.writeList(this.stickers);
  }
}
