/*
 * Text option whose preview icon follows the current Paint.Align value, chosen from alignmentIcons
 * by the enum's ordinal. Both public fields are assigned by the caller after construction or
 * restored by CREATOR, which reads the alignment ordinal and then the icon array after the base
 * fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * {@link TextAlignmentOptionItem} implementation of {@link OptionItem}
 *
 * @see Paint.Align
 * @see ImageSource#getBitmap()
 */
public final class TextAlignmentOptionItem extends TextOptionItem {
  public static final Creator<TextAlignmentOptionItem> CREATOR = new Creator<TextAlignmentOptionItem>() {
    public TextAlignmentOptionItem createFromParcel(Parcel source) {
      TextAlignmentOptionItem item = new TextAlignmentOptionItem(source);
      // -1 stands for a null alignment; any other value indexes Paint.Align.values(), so 2 becomes
      // RIGHT.
      int ordinal = source.readInt();
      item.alignment = ordinal == -1 ? null : Paint.Align.values()[ordinal];
      item.alignmentIcons = source.createTypedArray(ImageSource.CREATOR);
      return item;
    }

    public TextAlignmentOptionItem[] newArray(int size) {
      return new TextAlignmentOptionItem[size];
    }
  };
  /**
   * An {@link Paint.Align} instance
   *
   * @see Paint.Align
   */
  public Paint.Align alignment;
  /**
   * The preview icons for the text alignment {@link Paint.Align#LEFT}, {@link Paint.Align#CENTER}, {@link Paint.Align#RIGHT}
   */
  public ImageSource[] alignmentIcons;

  public TextAlignmentOptionItem(int type) {
    super(type);
  }

  public TextAlignmentOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Bitmap getPreviewBitmap(int state) {
    // Needs a non-null alignment and an array entry at its ordinal: CENTER has ordinal 1, so
    // alignmentIcons[1] supplies the bitmap.
    return alignmentIcons[alignment.ordinal()].getBitmap();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.alignment == null ? -1 : this.alignment.ordinal());
    dest.writeTypedArray(alignmentIcons, flags);
  }
}
