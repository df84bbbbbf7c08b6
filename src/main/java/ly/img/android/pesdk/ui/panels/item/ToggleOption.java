/*
 * An option entry with an on/off flag that the list can read and change. The flag starts false and
 * is parcelled as one byte after the superclass state, then read back in the same order; any
 * non-zero byte reads as true.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option that is switched on and off; the panel sets its state with {@link #setToggleState(boolean)}.
 */
public class ToggleOption extends OptionItem {

  public static final Creator<ToggleOption> CREATOR = new Creator<ToggleOption>() {
    public ToggleOption createFromParcel(Parcel source) {
      return new ToggleOption(source);
    }

    public ToggleOption[] newArray(int size) {
      return new ToggleOption[size];
    }
  };

  /**
   * Public as well as exposed through the getter and setter; both paths change the same value.
   */
  public boolean toggled;

  public ToggleOption(int type, @StringRes int textRes, @Nullable ImageSource icon) {
    super(type, textRes, icon);
  }

  /** An option with a name and an icon resource (0: none). */
  public ToggleOption(int type, @StringRes int textRes, @DrawableRes int iconRes) {
    // An icon resource of 0 gives no icon at all, rather than an ImageSource for resource 0.
    super(type, textRes, iconRes != 0 ? ImageSource.create(iconRes) : null);
  }

  /** An option shown by its icon only. */
  public ToggleOption(int type, @DrawableRes int iconRes) {
    // Uses the superclass's name-and-icon constructor with no name, then sets type afterwards,
    // since that constructor takes no type.
    super(null, ImageSource.create(iconRes));
    this.type = type;
  }

  public ToggleOption(Parcel source) {
    super(source);
    toggled = source.readByte() != 0;
  }

  public int getType() {
    return type;
  }

  public boolean getToggleState() {
    return toggled;
  }

  public void setToggleState(boolean toggled) {
    this.toggled = toggled;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Writes byte 1 for true and 0 for false, matching the readByte() != 0 check in the Parcel
    // constructor.
    dest.writeByte((byte) (toggled ? 1 : 0));
  }
}
