/*
 * An option entry that brings its own layout resource and a flag g, which starts true.
 * getLayoutResId returns the layout given at construction, so each instance chooses its row
 * layout. Parceling writes g as a byte and then the layout, and the Parcel constructor must read
 * them in that order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option shown with its own layout that can be switched active ({@link #g}), e.g. the sticker's background
 * removal (active while the sticker has transparency).
 */
public class b extends OptionItem {

  public static final Creator<b> CREATOR = new Creator<b>() {
    public b createFromParcel(Parcel source) {
      return new b(source);
    }

    public b[] newArray(int size) {
      return new b[size];
    }
  };

  /** True while the option is active. */
  public boolean g = true;

  @LayoutRes
  private final int layoutRes;

  public b(int type, @StringRes int textRes, ImageSource icon, @LayoutRes int layoutRes) {
    super(type, textRes, icon);
    this.layoutRes = layoutRes;
  }

  public b(Parcel source) {
    super(source);
    g = source.readByte() != 0;
    // Read after g because writeToParcel writes g first; swapping the two reads would mix the
    // values up.
    layoutRes = source.readInt();
  }

  @Override
  public int getLayoutResId() {
    return layoutRes;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (g ? 1 : 0));
    dest.writeInt(layoutRes);
  }
}
