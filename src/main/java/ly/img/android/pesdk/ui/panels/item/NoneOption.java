/*
 * An option entry of type 6 that carries a colour, which setColor or the public field can change.
 * The colour is parcelled after the superclass state and read back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.ColorInt;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Colour option of the text-design option list (shrunk `item.G` in UiConfigTextDesign): type 6, which TextDesignOptionToolPanel
 * answers by pushing the text-design colour panel and keeps showing the selected layer's colour (setColor). It starts with -1,
 * white, the text-design layer's default colour.
 */
public class NoneOption extends OptionItem {

  public static final Creator<NoneOption> CREATOR = new Creator<NoneOption>() {
    public NoneOption createFromParcel(Parcel source) {
      return new NoneOption(source);
    }

    public NoneOption[] newArray(int size) {
      return new NoneOption[size];
    }
  };

  @ColorInt
  public int color;

  /**
   * Type, name and icon are fixed here, so callers choose only the starting colour.
   */
  public NoneOption(@ColorInt int color) {
    super(6, R.string.pesdk_textDesign_button_color, ImageSource.create(R.drawable.imgly_icon_option_text_design_color));
    this.color = color;
  }

  public NoneOption(Parcel source) {
    super(source);
    // Must stay after super(source), because writeToParcel writes the colour after the superclass
    // fields.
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
