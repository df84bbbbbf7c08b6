/*
 * Spacer entry of an option list. It stores a size in dp, writes it after the base fields,
 * converts it to pixels on demand with the display density and is drawn by SpaceFillViewHolder; it
 * is never selectable. Its shared Factory joins groups of items with a spacer between each pair of
 * groups.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder;

/**
 * An empty entry of an option list that takes a fixed space (in dp) on the list's axis.
 */
public class ActionItem extends OptionItem {

  public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
    public ActionItem createFromParcel(Parcel source) {
      return new ActionItem(source);
    }

    public ActionItem[] newArray(int size) {
      return new ActionItem[size];
    }
  };

  private final int sizeInDp;

  /** Builds option lists made of groups with a space between them. */
  public static final Factory factory = new Factory();

  /**
   * Example: for groups [A, B] and [C] the target gets A, B, a SpacerItem, C. An empty groups list
   * adds nothing, and an empty group that is not first still gets a spacer before it.
   */
  public static final class Factory {
    /** Adds the groups' items to [target], a {@link SpacerItem} between two groups. */
    public void create(java.util.List<? super OptionItem> target, java.util.List<? extends java.util.List<? extends OptionItem>> groups) {
      for (int i = 0; i < groups.size(); i++) {
        if (i > 0) target.add(new SpacerItem());
        target.addAll(groups.get(i));
      }
    }
  }

  public ActionItem(int sizeInDp) {
    super();
    this.sizeInDp = sizeInDp;
  }

  public ActionItem(Parcel source) {
    super(source);
    // Read after the base fields, matching writeToParcel.
    sizeInDp = source.readInt();
  }

  /** The space in pixels. */
  public int getSize() {
    // Example: 5 dp at density 2.75 is 13.75, which rounds to 14 px.
    return Math.round(sizeInDp * SdkUtils.getResources().getDisplayMetrics().density);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_space_fill;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return SpaceFillViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(sizeInDp);
  }
}
