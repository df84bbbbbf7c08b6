/*
 * Maps a focus mode index to an option entry: the index becomes the option type, selects the name
 * from NAMES, and always comes with the focus tool icon. getFocusMode turns the stored type back
 * into a FocusSettings.MODE by ordinal, so NAMES and the enum order must stay in step.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

/**
 * An option of the focus tool's list: its type is the index of the focus mode it selects (0 none, 1 radial, 2 mirrored,
 * 3 linear, 4 gaussian).
 */
public class FocusItem extends OptionItem {
  public static final Parcelable.Creator<FocusItem> CREATOR = new Parcelable.Creator<FocusItem>() {
    @Override
    public FocusItem createFromParcel(Parcel in) {
      return new FocusItem(in);
    }

    @Override
    public FocusItem[] newArray(int size) {
      return new FocusItem[size];
    }
  };

  private static final int[] NAMES = {
      R.string.pesdk_focus_button_none, R.string.pesdk_focus_button_radial, R.string.pesdk_focus_button_mirrored,
      R.string.pesdk_focus_button_linear, R.string.pesdk_focus_button_gaussian};

  public FocusItem(int modeIndex) {
    // modeIndex must be 0..4, because 5 throws ArrayIndexOutOfBoundsException when NAMES is
    // indexed.
    super(modeIndex, NAMES[modeIndex], ImageSource.create(R.drawable.imgly_icon_tool_focus));
  }

  protected FocusItem(Parcel in) {
    super(in);
  }

  /** The focus mode this option selects. */
  public FocusSettings.MODE getFocusMode() {
    // Ordinal lookup: type 2 gives MODE.values()[2], and a type past the enum's size throws.
    return FocusSettings.MODE.values()[type];
  }
}
