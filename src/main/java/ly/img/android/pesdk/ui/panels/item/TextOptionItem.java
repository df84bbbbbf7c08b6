package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Option item of the text tool.
 * <p>
 * The text alignment option uses {@link TextAlignmentOptionItem}.
 * </p>
 */
public class TextOptionItem extends OptionItem {
  public static final Creator<TextOptionItem> CREATOR = new Creator<TextOptionItem>() {
    public TextOptionItem createFromParcel(Parcel source) {
      return new TextOptionItem(source);
    }

    public TextOptionItem[] newArray(int size) {
      return new TextOptionItem[size];
    }
  };

  /**
   * Create a new item with the type id
   *
   * @param type the type of this option
   */
  public TextOptionItem(int type) {
    super(type, getTitleResId(type), ImageSource.create(getIconResId(type)));
  }

  /**
   * Returns the title resource id for a text option type.
   *
   * @param type The type of an OPTION
   * @return The title resource id
   */
  public static int getTitleResId(int type) {
    int textRes;
    switch (type) {
    case 7:
      textRes = R.string.pesdk_text_button_flipV;
      break;
    case 6:
      textRes = R.string.pesdk_text_button_flipH;
      break;
    case 0:
      textRes = R.string.pesdk_text_button_add;
      break;
    case 1:
      textRes = R.string.pesdk_text_button_edit;
      break;
    case 2:
      textRes = R.string.pesdk_text_button_font;
      break;
    case 3:
      textRes = R.string.pesdk_text_button_color;
      break;
    case 4:
      textRes = R.string.pesdk_text_button_backgroundColor;
      break;
    case 5:
      textRes = R.string.pesdk_text_button_alignment;
      break;
    case 8:
      textRes = R.string.pesdk_text_button_bringToFront;
      break;
    case 9:
      textRes = R.string.pesdk_text_button_delete;
      break;
    case 10:
      textRes = R.string.pesdk_text_button_straighten;
      break;
    case 11:
      textRes = R.string.pesdk_common_button_undo;
      break;
    case 12:
      textRes = R.string.pesdk_common_button_redo;
      break;
    case 13:
      textRes = R.string.pesdk_text_button_duration;
      break;
    default:
      throw new RuntimeException();
    }
    return textRes;
  }

  /**
   * Returns the icon DrawableRes for a text option type.
   *
   * @param type The type of an OPTION
   * @return The Icons DrawableRes
   */
  private static int getIconResId(int type) {
    int icon;
    switch (type) {
    case 6:
      icon = R.drawable.imgly_icon_option_flip_horizontal;
      break;
    case 7:
      icon = R.drawable.imgly_icon_option_flip_vertical;
      break;
    case 2:
      icon = R.drawable.imgly_icon_font;
      break;
    case 9:
      icon = R.drawable.imgly_icon_delete;
      break;
    case 8:
      icon = R.drawable.imgly_icon_option_bring_to_front;
      break;
    case 13:
      icon = R.drawable.imgly_icon_option_sprite_duration;
      break;
    default:
      icon = 0;
    }
    return icon;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  final public boolean isSelectable() {
    // Final: no text option, including alignment and color, can be selected.
    return false;
  }

  @Override
  public Bitmap getPreviewBitmap(int state) {
    return getIconBitmap();
  }

  @Override
  public boolean isPlainOption() {
    // The alignment subclass draws its preview from its own icons, so it is not a plain option.
    return !(this instanceof TextAlignmentOptionItem);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Create this item from a Parcel
   *
   * @see Creator#createFromParcel(Parcel)
   */
  public TextOptionItem(Parcel source) {
    super(source);
  }
}
