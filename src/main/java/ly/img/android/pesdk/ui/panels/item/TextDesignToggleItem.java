/*
 * Text design quick option that shows one of two icons depending on inverted, while the title and
 * layout come from TextDesignQuickOptionItem by type. The icons are not parceled: CREATOR
 * recreates them from drawables after restoring the base fields, and inverted keeps its default
 * false because this class writes nothing extra.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Quick option that toggles the inversion of a text design and shows the matching icon.
 *
 * @see TextDesignQuickOptionItem
 */
public final class TextDesignToggleItem extends TextDesignQuickOptionItem {
  public static final Creator<TextDesignToggleItem> CREATOR = new Creator<TextDesignToggleItem>() {
    public TextDesignToggleItem createFromParcel(Parcel source) {
      TextDesignToggleItem item = new TextDesignToggleItem(source);
      item.enabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_enabled);
      item.disabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_disabled);
      return item;
    }

    public TextDesignToggleItem[] newArray(int size) {
      return new TextDesignToggleItem[size];
    }
  };

  public ImageSource enabledIcon;
  public ImageSource disabledIcon;

  /**
   * Picks the icon in getPreviewBitmap: true shows the enabled variant, false the disabled one.
   */
  public boolean inverted = false;

  public TextDesignToggleItem(int type) {
    super(type);
    enabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_enabled);
    disabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_disabled);
  }

  public TextDesignToggleItem(Parcel source) {
    super(source);
  }

  @Override
  public boolean isPlainOption() {
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public Bitmap getPreviewBitmap(int state) {
    // The state argument is ignored; only inverted decides the bitmap.
    ImageSource imageSource = (inverted) ? enabledIcon : disabledIcon;
    return imageSource.getBitmap();
  }
}
