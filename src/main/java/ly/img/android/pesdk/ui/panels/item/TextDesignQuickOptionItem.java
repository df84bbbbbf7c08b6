/*
 * Quick option of the text design tool that turns an integer type from 0 to 5 into a title, an
 * icon and the quick option layout. Titles come from a switch that throws for any other type, and
 * it runs before the icon lookup because constructor arguments evaluate left to right. The class
 * is not final, and TextDesignToggleItem extends it.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Quick option of the text design tool.
 */
public class TextDesignQuickOptionItem extends OptionItem {
  public static final Creator<TextDesignQuickOptionItem> CREATOR = new Creator<TextDesignQuickOptionItem>() {
    public TextDesignQuickOptionItem createFromParcel(Parcel source) {
      return new TextDesignQuickOptionItem(source);
    }

    public TextDesignQuickOptionItem[] newArray(int size) {
      return new TextDesignQuickOptionItem[size];
    }
  };


  public TextDesignQuickOptionItem(int type) {
    super(type, getTitleResId(type), ImageSource.create(getIconResId(type)));
  }

  private static int getTitleResId(int type) {
    int titleResId;
    switch (type) {
    case 0:
      titleResId = R.string.pesdk_textDesign_button_invert;
      break;
    case 1:
      titleResId = R.string.pesdk_textDesign_button_bringToFront;
      break;
    case 2:
      titleResId = R.string.pesdk_textDesign_button_delete;
      break;
    case 3:
      titleResId = R.string.pesdk_common_button_undo;
      break;
    case 4:
      titleResId = R.string.pesdk_common_button_redo;
      break;
    case 5:
      titleResId = R.string.pesdk_textDesign_button_add;
      break;
    default:
      throw new RuntimeException();
    }
    return titleResId;
  }

  private static int getIconResId(final int type) {
    // Type 0 gets the non-inverted icon, 2 the delete icon and 5 the add icon; every other type,
    // here 1, 3 and 4, falls through to the bring-to-front icon, so undo and redo share it.
    return type == 0 ?
      R.drawable.imgly_icon_option_text_design_inverted_disabled : type == 2 ?
      R.drawable.imgly_icon_delete : type == 5 ?
      R.drawable.imgly_icon_add : R.drawable.imgly_icon_to_front;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_quick_option;
  }

  public TextDesignQuickOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
