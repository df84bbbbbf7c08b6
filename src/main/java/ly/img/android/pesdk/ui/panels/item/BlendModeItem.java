/*
 * Blend mode list entry that pairs a name with a BlendMode. It is drawn by BlendModeViewHolder, is
 * always selectable and is written as the base fields followed by the mode's ordinal.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.BlendModeViewHolder;

/**
 * An entry of the overlay tool's blend mode list: its name and the blend mode it selects.
 */
public class BlendModeItem extends AbstractItem {
  public static final Parcelable.Creator<BlendModeItem> CREATOR = new Parcelable.Creator<BlendModeItem>() {
    @Override
    public BlendModeItem createFromParcel(Parcel in) {
      return new BlendModeItem(in);
    }

    @Override
    public BlendModeItem[] newArray(int size) {
      return new BlendModeItem[size];
    }
  };

  public final BlendMode blendMode;

  public BlendModeItem(String name, BlendMode blendMode) {
    super(name, null);
    this.blendMode = blendMode;
  }

  protected BlendModeItem(Parcel in) {
    super(in);
    // The ordinal is looked up in BlendMode.values(), so writing and reading rely on the same enum
    // order; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
    this.blendMode = BlendMode.values()[in.readInt()];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(blendMode.ordinal());
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_blend_mode;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return BlendModeViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }
}
