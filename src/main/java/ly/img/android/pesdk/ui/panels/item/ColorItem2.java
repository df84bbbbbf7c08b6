/*
 * Colour list entry: a ColorConfig named from a string resource, drawn by ColorViewHolder, written
 * as the base fields plus the config. Equality and hash use only the config's colour, so two items
 * with different names but the same colour are equal, for example in indexOf or in a set.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * A colour of a colour list: its name and {@link ColorConfig}.
 */
public class ColorItem2 extends AbstractItem {

  public static final Creator<ColorItem2> CREATOR = new Creator<ColorItem2>() {
    public ColorItem2 createFromParcel(Parcel source) {
      return new ColorItem2(source);
    }

    public ColorItem2[] newArray(int size) {
      return new ColorItem2[size];
    }
  };

  @NonNull
  public ColorConfig colorConfig;

  public ColorItem2(@StringRes int textRes, @NonNull ColorConfig colorConfig) {
    // The name is resolved from textRes at construction, and no thumbnail is set.
    super(textRes);
    this.colorConfig = colorConfig;
  }

  public ColorItem2(Parcel source) {
    super(source);
    // Read after the base fields, in the order writeToParcel writes the config.
    colorConfig = source.readParcelable(ColorConfig.class.getClassLoader());
  }

  @NonNull
  public ColorConfig getColorConfig() {
    return colorConfig;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_color;
  }

  /** Drawn by {@link ColorViewHolder} (its colour, and the pipette's picked colour for the pipette entry). */
  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return ColorViewHolder.class;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ColorItem2 && ((ColorItem2) o).colorConfig.color == colorConfig.color;
  }

  @Override
  public int hashCode() {
    // The colour int itself is the hash, which keeps it consistent with equals.
    return colorConfig.color;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(colorConfig, flags);
  }
}
