/*
 * A colour list entry that starts with colour 0xFFFFFFFF and carries a point (f, g), both starting
 * at 0.5. The two floats are parcelled after the superclass state, f first, and read back in the
 * same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.ColorConfig;

/**
 * The colour-pipette entry of a colour list: its colour is the one picked at the pipette position ({@link #f},
 * {@link #g}, relative to the image).
 */
public class h extends ColorItem2 {

  public static final Creator<h> CREATOR = new Creator<h>() {
    public h createFromParcel(Parcel source) {
      return new h(source);
    }

    public h[] newArray(int size) {
      return new h[size];
    }
  };

  /** Pipette position, relative x and y. */
  public float f = 0.5f;
  public float g = 0.5f;

  public h() {
    super(R.string.pesdk_common_title_pipettableColor, new ColorConfig(0xFFFFFFFF));
  }

  public h(Parcel source) {
    super(source);
    // The order must match writeToParcel, f before g, or the two values would swap.
    f = source.readFloat();
    g = source.readFloat();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeFloat(f);
    dest.writeFloat(g);
  }
}
