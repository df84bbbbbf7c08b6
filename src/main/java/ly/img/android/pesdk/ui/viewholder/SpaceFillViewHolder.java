package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ActionItem;

/**
 * This ViewHolder resizes the View to the {@link ActionItem#getSize()} as width, or height depending on
 * whether the list is laid out vertically.
 */
@Keep
public class SpaceFillViewHolder extends DataSourceListAdapter.ItemViewHolder<ActionItem, Void> {

  /**
   * @param itemView the view for this view holder
   */
  @Keep
  public SpaceFillViewHolder(@NonNull View itemView) {
    super(itemView);
    // Spacer items do not react to touches.
    receiveTouches = false;
  }

  /**
   * Spacers have no selected appearance.
   */
  @Override
  public void setSelectedState(boolean isSelected) {

  }

  @Override
  public void bindData(ActionItem item) {
    int size = item.getSize();

    // The size goes on the scroll axis, and the cross axis fills the parent.
    if (isInVerticalLayout) {
      itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size));
    } else {
      itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
  }

}
