package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Tool item of the tool list.
 *
 * @see DefaultViewHolder
 */
public final class ToolItem extends AbstractIdItem {

  public static final Creator<ToolItem> CREATOR = new Creator<ToolItem>() {
    public ToolItem createFromParcel(Parcel source) {
      return new ToolItem(source);
    }

    public ToolItem[] newArray(int size) {
      return new ToolItem[size];
    }
  };

  /**
   * The item adds no fields, so parceling uses only the id and the superclass data.
   */
  public ToolItem(Parcel source) {
    super(source);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_tool;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }


  /**
   * Creates a new instance of this {@link ToolItem} item class.
   *
   * @param id          The id of the represented tool.
   * @param textRes     The text to show in the user interface for this item.
   * @param textSource The preview image to show in the user interface for this item.
   */
  public ToolItem(String id, int textRes, ImageSource textSource) {
    super(id, textRes, textSource);
  }

  @Override
  public boolean isSelectable() {
    // Tools act as launch buttons and are never marked selected.
    return false;
  }
  @Override
  public int describeContents() {
    return 0;
  }
}
