/*
 * Groups a list of id items under one entry that has its own folder layout. The nested list
 * travels with the item: writeToParcel writes it after the superclass fields, and the Parcel
 * constructor reads it back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * An entry that holds a list of further items (e.g. a group of filters).
 */
public class FolderItem extends AbstractIdItem {

  public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
    public FolderItem createFromParcel(Parcel source) {
      return new FolderItem(source);
    }

    public FolderItem[] newArray(int size) {
      return new FolderItem[size];
    }
  };

  /**
   * Never null: both constructors set it, and the Parcel path falls back to an empty list.
   */
  @NonNull
  private final DataSourceIdItemList<AbstractIdItem> itemList;

  public FolderItem(String id, @StringRes int textRes, @Nullable ImageSource imageSource, @NonNull DataSourceIdItemList<AbstractIdItem> itemList) {
    super(id, textRes, imageSource);
    this.itemList = itemList;
  }

  public FolderItem(Parcel source) {
    super(source);
    // readParcelable returns null when the parcel holds a null entry at this point. That case
    // becomes an empty list, so getItemList keeps its @NonNull promise.
    DataSourceIdItemList<AbstractIdItem> list = source.readParcelable(DataSourceIdItemList.class.getClassLoader());
    itemList = list != null ? list : new DataSourceIdItemList<AbstractIdItem>();
  }

  @NonNull
  public DataSourceIdItemList<AbstractIdItem> getItemList() {
    // Returns the held list itself rather than a copy, so changes made through it show in this
    // folder.
    return itemList;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_folder;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(itemList, flags);
  }
}
