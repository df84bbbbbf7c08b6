/*
 * Quick option of the text tool that shares its titles with TextOptionItem by type but uses its
 * own icons and the quick option layout. Its title lookup throws for types outside 0 to 13, while
 * its icon lookup never throws.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Quick option of the text tool, titled like the matching {@link TextOptionItem}.
 *
 * @see TextOptionItem
 */
public final class TextQuickOptionItem extends OptionItem {
  public static final Creator<TextQuickOptionItem> CREATOR = new Creator<TextQuickOptionItem>() {
    public TextQuickOptionItem createFromParcel(Parcel source) {
      return new TextQuickOptionItem(source);
    }

    public TextQuickOptionItem[] newArray(int size) {
      return new TextQuickOptionItem[size];
    }
  };

  public TextQuickOptionItem(int type) {
    // The title is resolved first, so a type outside 0 to 13 throws from TextOptionItem before an
    // icon is chosen.
    super(type, TextOptionItem.getTitleResId(type), ImageSource.create(getIconResId(type)));
  }

  private static int getIconResId(final int type) {
    int iconRes;
    switch (type) {
    case 1:
      iconRes = R.drawable.imgly_icon_edit;
      break;
    case 7:
      iconRes = R.drawable.imgly_icon_vertical_flip;
      break;
    case 6:
      iconRes = R.drawable.imgly_icon_horizontal_flip;
      break;
    case 9:
      iconRes = R.drawable.imgly_icon_delete;
      break;
    case 0:
      iconRes = R.drawable.imgly_icon_add;
      break;
    case 10:
      iconRes = R.drawable.imgly_icon_straighten;
      break;
    default:
      // Types without a case, such as 8, 11, 12 and 13, all get the bring-to-front icon.
      iconRes = R.drawable.imgly_icon_to_front;
      break;
    }
    return iconRes;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_quick_option;
  }

  public TextQuickOptionItem(Parcel source) {
    super(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
