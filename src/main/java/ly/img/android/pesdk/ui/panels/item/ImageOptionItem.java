package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Option item with a text and an image, which is not selectable.
 *
 * @see OptionItem
 */
public final class ImageOptionItem extends OptionItem {

  public static final Creator<ImageOptionItem> CREATOR = new Creator<ImageOptionItem>() {
    public ImageOptionItem createFromParcel(Parcel source) {
      return new ImageOptionItem(source);
    }

    public ImageOptionItem[] newArray(int size) {
      return new ImageOptionItem[size];
    }
  };

  /**
   * Create a new instance of this item.
   *
   * @param type             the type id of this item
   * @param textRes the text resource id that will displayed
   * @param imageSource the image that will displayed
   */
  public ImageOptionItem(int type, @StringRes int textRes, ImageSource imageSource) {
    super(type, textRes, imageSource);
  }

  public ImageOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public final boolean isSelectable() {
    // Final so subclasses cannot make image options selectable.
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
