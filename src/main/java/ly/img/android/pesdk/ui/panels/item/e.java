/*
 * A colour option entry of type TYPE (4) with a fixed name and icon, whose colour starts as
 * 0xFFFFFFFF and changes through setColor. The colour is parcelled after the superclass fields and
 * read back in that order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.ColorInt;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Colour option of the brush option list (UiConfigBrush): BrushToolPanel answers it by pushing the brush colour panel
 * ("imgly_tool_brush_color") and keeps it showing the brush colour ({@link #setColor}). It starts with white, the
 * brush's default colour.
 */
public class e extends OptionItem {

  /** The option type BrushToolPanel reacts to. */
  public static final int TYPE = 4;

  public static final Creator<e> CREATOR = new Creator<e>() {
    public e createFromParcel(Parcel source) {
      return new e(source);
    }

    public e[] newArray(int size) {
      return new e[size];
    }
  };

  @ColorInt
  public int color = 0xFFFFFFFF;

  public e() {
    super(TYPE, R.string.pesdk_brush_button_color, ImageSource.create(R.drawable.imgly_icon_option_brush_color));
  }

  public e(Parcel source) {
    super(source);
    color = source.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }

  @Override
  public int describeContents() {
    // Returns 0, meaning the parcel content needs no special handling such as file descriptors.
    return 0;
  }

  public void setColor(@ColorInt int color) {
    this.color = color;
  }
}
