package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.ColorInt;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Colour option of the text-design option list: type 6, which TextDesignOptionToolPanel answers by pushing the text-design colour
 * panel. It holds the colour it shows (-1, white, is the text-design layer's default colour).
 */
public class G extends OptionItem {

  public static final Creator<G> CREATOR = new Creator<G>() {
    public G createFromParcel(Parcel source) {
      return new G(source);
    }

    public G[] newArray(int size) {
      return new G[size];
    }
  };

  @ColorInt
  public int color;

  public G(@ColorInt int color) {
    super(6, R.string.pesdk_textDesign_button_color, ImageSource.create(R.drawable.imgly_icon_option_text_design_color));
    this.color = color;
  }

  public G(Parcel source) {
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
    return 0;
  }
}
