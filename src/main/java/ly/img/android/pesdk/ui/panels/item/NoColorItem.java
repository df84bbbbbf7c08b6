/*
 * The colour entry whose colour value is 0 in a colour list. Every NoColorItem equals every other
 * one, whatever its state, and they all share one hash code, so list lookups match the entry by
 * kind.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.ColorConfig;

/**
 * The "no colour" entry of a colour list (a transparent colour that is skipped as a default).
 */
public class NoColorItem extends ColorItem2 {

  public static final Creator<NoColorItem> CREATOR = new Creator<NoColorItem>() {
    public NoColorItem createFromParcel(Parcel source) {
      return new NoColorItem(source);
    }

    public NoColorItem[] newArray(int size) {
      return new NoColorItem[size];
    }
  };

  public NoColorItem() {
    super(R.string.pesdk_common_title_noColor, new ColorConfig(0));
  }

  public NoColorItem(Parcel source) {
    super(source);
  }

  @Override
  public boolean equals(Object o) {
    // Ignores all fields, including any later colour change; an instance of a subclass also counts
    // as equal.
    return o instanceof NoColorItem;
  }

  @Override
  public int hashCode() {
    return NoColorItem.class.hashCode();
  }
}
