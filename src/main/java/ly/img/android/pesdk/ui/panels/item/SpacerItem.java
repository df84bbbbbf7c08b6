/*
 * A list entry made only of the value 24 handed to ActionItem. It adds no fields, so parceling is
 * done entirely by the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * The space between option groups of a quick option list.
 */
public class SpacerItem extends ActionItem {

  public static final Creator<SpacerItem> CREATOR = new Creator<SpacerItem>() {
    public SpacerItem createFromParcel(Parcel source) {
      return new SpacerItem(source);
    }

    public SpacerItem[] newArray(int size) {
      return new SpacerItem[size];
    }
  };

  public SpacerItem() {
    super(24);
  }

  public SpacerItem(Parcel source) {
    super(source);
  }
}
