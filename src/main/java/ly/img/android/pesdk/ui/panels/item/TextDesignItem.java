package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.TextDesignViewHolder;

/**
 * List item of a text design.
 *
 * @see TextDesignViewHolder
 */
public final class TextDesignItem extends AbstractIdItem {
  /**
   * The item adds no fields, so parceling uses only the id and the superclass data.
   */
  public static final Creator<TextDesignItem> CREATOR = new Creator<TextDesignItem>() {
    public TextDesignItem createFromParcel(Parcel source) {
      return new TextDesignItem(source);
    }

    public TextDesignItem[] newArray(int size) {
      return new TextDesignItem[size];
    }
  };

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_text_design;
  }

  /**
   * Creates a new instance of this {@link TextDesignItem} item class.
   *
   * @param id          The id of the represented text design
   * @param textRes     The text to show in the user interface for this item.
   * @param previewIcon The preview image to show in the user interface for this item.
   */
  public TextDesignItem(String id, int textRes, ImageSource previewIcon) {
    super(id, textRes, previewIcon);
  }

  public TextDesignItem(Parcel source) {
    super(source);
  }

  /**
   * Design entries can be chosen, unlike tools, which return false.
   */
  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  @NonNull
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    // Binds this item to TextDesignViewHolder in the list adapter.
    return TextDesignViewHolder.class;
  }
}
