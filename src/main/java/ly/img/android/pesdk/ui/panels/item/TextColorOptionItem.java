/*
 * Text option whose icon is a colored render from an ImageBlend at colorIndex, used for the text
 * color and background color buttons. The type constructor picks the blend's background and fill
 * drawables by type, and both the icon and the preview go through getPreviewBitmap. Parceling
 * writes colorIndex before colorSource, and CREATOR reads them back in that order after the base
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ImageBlend;

/**
 * {@link TextColorOptionItem} implementation of {@link OptionItem}
 *
 * @see #getPreviewBitmap(int)
 * @see #getIconBitmap()
 */
public final class TextColorOptionItem extends TextOptionItem {
  public static final Creator<TextColorOptionItem> CREATOR = new Creator<TextColorOptionItem>() {
    public TextColorOptionItem createFromParcel(Parcel source) {
      TextColorOptionItem textColorOptionItem = new TextColorOptionItem(source);
      // This order is the reverse of the sticker color item's layout; it has to match this class's
      // own writeToParcel.
      textColorOptionItem.colorIndex = source.readInt();
      textColorOptionItem.colorSource = source.readParcelable(ImageBlend.class.getClassLoader());
      return textColorOptionItem;
    }

    public TextColorOptionItem[] newArray(int size) {
      return new TextColorOptionItem[size];
    }
  };

  /**
   * Holds the {@link ImageBlend} instance that will draw the color button's renders.
   *
   * @see #getPreviewBitmap(int)
   */
  public ImageBlend colorSource;
  /**
   * The selected color of the button.
   *
   * @see #getPreviewBitmap(int)
   */
  public int colorIndex = 0;

  public TextColorOptionItem(int type) {
    super(type);
    // Type 3 is the text color option and 4 the background color option, matching TextOptionItem's
    // titles; any other type leaves colorSource null until a caller assigns one.
    if (type == 3) {
      colorSource = new ImageBlend(
        ImageSource.create(R.drawable.imgly_icon_option_text_color_bg),
        ImageSource.create(R.drawable.imgly_icon_option_text_color_fill)
      );
    } else if (type == 4) {
      colorSource = new ImageBlend(
        ImageSource.create(R.drawable.imgly_icon_option_text_background_color_bg),
        ImageSource.create(R.drawable.imgly_icon_option_text_background_color_fill)
      );
    }
  }

  public TextColorOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public @Nullable
  Bitmap getIconBitmap() {
    // Sends the list icon through the same color render as the preview, so the icon shows the
    // current colorIndex.
    return getPreviewBitmap(0);
  }

  @Override
  public Bitmap getPreviewBitmap(int state) {
    return colorSource.render(colorIndex);
  }

  /**
   * The default state
   *
   * @see #getPreviewBitmap(int)
   */
  public int getDefaultIndex() {
    return 0;
  }

  @Override
  public boolean isPlainOption() {
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.colorIndex);
    dest.writeParcelable(this.colorSource, flags);
  }
}
