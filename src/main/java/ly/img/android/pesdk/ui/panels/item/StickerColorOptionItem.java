/*
 * Sticker option whose preview is rendered on demand by an ImageBlend from a background and a fill
 * drawable at the current colorIndex, not from a fixed icon. The type constructor builds that
 * blend with index 0. The Parcel path restores the base fields through the superclass, then the
 * blend and the index in the order writeToParcel wrote them.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ImageBlend;

/**
 * Specialized {@link StickerOptionItem} which renders its preview icon in the selected color.
 *
 * @see StickerOptionItem
 */
public final class StickerColorOptionItem extends StickerOptionItem {

  public static final Creator<StickerColorOptionItem> CREATOR = new Creator<StickerColorOptionItem>() {
    public StickerColorOptionItem createFromParcel(Parcel source) {
      StickerColorOptionItem item = new StickerColorOptionItem(source);

      // The Parcel constructor has only read the superclass fields, so the blend and the index are
      // read here, in exactly the order writeToParcel appends them; swapping the two reads would
      // misread the stream.
      item.colorSource = source.readParcelable(ImageBlend.class.getClassLoader());
      item.colorIndex = source.readInt();

      return item;
    }

    public StickerColorOptionItem[] newArray(int size) {
      return new StickerColorOptionItem[size];
    }
  };

  /**
   * the {@link ImageBlend} which will render the preview icon
   */
  public ImageBlend colorSource;

  /**
   * The color index that the internal {@link #colorSource} will use.
   */
  public int colorIndex;

  public StickerColorOptionItem(int type) {
    super(type);
    colorIndex = 0;
    colorSource = new ImageBlend(
      ImageSource.create(R.drawable.imgly_icon_option_sticker_color_bg),
      ImageSource.create(R.drawable.imgly_icon_option_sticker_color_fill)
    );
  }

  public StickerColorOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public @Nullable
  Bitmap getPreviewBitmap(int state) {
    // The state argument is ignored; the bitmap depends only on colorSource and colorIndex.
    return colorSource.render(colorIndex);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(colorSource, flags);
    dest.writeInt(colorIndex);
  }
}
