package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Color list item, see {@link ColorItem2}
 *
 * @see ColorViewHolder
 */
public final class ColorItem extends ColorItem2 {

  /**
   * Each parcelable subclass needs its own CREATOR so unparceling yields this exact type.
   */
  public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
    public ColorItem createFromParcel(Parcel source) {
      return new ColorItem(source);
    }
    public ColorItem[] newArray(int size) {
      return new ColorItem[size];
    }
  };

  public ColorItem(Parcel source) {
    super(source);
  }

  /**
   * Creates a new instance of this item class.
   *
   * @param order the order of this item
   * @param color the color config
   */
  public ColorItem(int order, ColorConfig color) {
    super(order, color);
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    // Binds this item to ColorViewHolder in the list adapter, together with the layout below.
    return ColorViewHolder.class;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_color;
  }


}
