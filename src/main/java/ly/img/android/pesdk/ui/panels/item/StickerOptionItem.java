/*
 * Maps an integer sticker option type to a title string, an icon drawable and the option list
 * layout, and decides from the type whether the option can be selected. The type constructor
 * resolves both resources through two static switches before calling the OptionItem constructor,
 * so an unmapped type throws during construction. The Parcel constructor and CREATOR rebuild an
 * item from OptionItem's parceled state alone.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.StringRes;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Option item of the sticker tool, also the base class of {@link StickerColorOptionItem}.
 *
 * @see OptionItem
 */
public class StickerOptionItem extends OptionItem {

  public static final Creator<StickerOptionItem> CREATOR = new Creator<StickerOptionItem>() {
    public StickerOptionItem createFromParcel(Parcel source) {
      return new StickerOptionItem(source);
    }

    public StickerOptionItem[] newArray(int size) {
      return new StickerOptionItem[size];
    }
  };

  /**
   * Arguments evaluate left to right, so getTitleResId checks the type first; a type must be
   * covered by both switches, which holds only for 1 to 7, 10 to 14 and 16.
   */
  public StickerOptionItem(int type) {
    super(type, getTitleResId(type), ImageSource.create(getIconResId(type)));
  }

  private static @StringRes
  int getTitleResId(int type) {
    int stringRes;
    // Types 1 and 2 share the color title; any type without a case, such as 15, throws with the
    // type in the message.
    switch (type) {
    case 0:
      stringRes = R.string.pesdk_sticker_button_add;
      break;
    case 1:
    case 2:
      stringRes = R.string.pesdk_sticker_button_color;
      break;
    case 7:
      stringRes = R.string.pesdk_sticker_button_delete;
      break;
    case 3:
      stringRes = R.string.pesdk_sticker_button_flipH;
      break;
    case 4:
      stringRes = R.string.pesdk_sticker_button_flipV;
      break;
    case 14:
      stringRes = R.string.pesdk_sticker_button_replace;
      break;
    case 6:
      stringRes = R.string.pesdk_sticker_button_bringToFront;
      break;
    case 8:
      stringRes = R.string.pesdk_common_button_redo;
      break;
    case 9:
      stringRes = R.string.pesdk_common_button_undo;
      break;
    case 13:
      stringRes = R.string.pesdk_sticker_button_opacity;
      break;
    case 10:
      stringRes = R.string.pesdk_sticker_button_contrast;
      break;
    case 11:
      stringRes = R.string.pesdk_sticker_button_saturation;
      break;
    case 12:
      stringRes = R.string.pesdk_sticker_button_brightness;
      break;
    case 5:
      stringRes = R.string.pesdk_sticker_button_straighten;
      break;
    case 16:
      stringRes = R.string.pesdk_sticker_button_duration;
      break;
    default:
      throw new RuntimeException("Option not supported id:" + type);
    }
    return stringRes;
  }

  private static int getIconResId(int type) {
    int drawableRes;
    // Types 1 and 2 share the plain color background icon; unlike getTitleResId, the exception
    // raised here does not include the type in its message.
    switch (type) {
    case 1:
    case 2:
      drawableRes = R.drawable.imgly_icon_default_color_bg;
      break;
    case 7:
      drawableRes = R.drawable.imgly_icon_delete;
      break;
    case 3:
      drawableRes = R.drawable.imgly_icon_option_flip_horizontal;
      break;
    case 4:
      drawableRes = R.drawable.imgly_icon_option_flip_vertical;
      break;
    case 14:
      drawableRes = R.drawable.imgly_icon_replace;
      break;
    case 6:
      drawableRes = R.drawable.imgly_icon_to_front;
      break;
    case 13:
      drawableRes = R.drawable.imgly_icon_option_opacity;
      break;
    case 5:
      drawableRes = R.drawable.imgly_icon_straighten;
      break;
    case 10:
      drawableRes = R.drawable.imgly_icon_option_sticker_contrast;
      break;
    case 11:
      drawableRes = R.drawable.imgly_icon_option_sticker_saturation;
      break;
    case 12:
      drawableRes = R.drawable.imgly_icon_option_sticker_brightness;
      break;
    case 16:
      drawableRes = R.drawable.imgly_icon_option_sprite_duration;
      break;
    default:
      throw new RuntimeException("Option not supported");
    }
    return drawableRes;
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
  public final boolean isSelectable() {
    // Only the four types 10 to 13 (contrast, saturation, brightness and opacity by their titles)
    // are selectable, and the method is final, so subclasses keep this rule.
    return type == 12
      || type == 10
      || type == 11
      || type == 13;
  }

  @Override
  public boolean isPlainOption() {
    // Returns false for the color subclass, whose preview is rendered instead of taken from a
    // fixed icon, and true for every other instance, including plain StickerOptionItem objects.
    return !(this instanceof StickerColorOptionItem);
  }

  public StickerOptionItem(Parcel source) {
    super(source);
  }
}
