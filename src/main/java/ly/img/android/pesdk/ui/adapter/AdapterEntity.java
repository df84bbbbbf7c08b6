/*
 * The layout id is the adapter's view type. The holder class needs a public constructor that takes
 * one View, and only selectable entries become the selection.
 */
package ly.img.android.pesdk.ui.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * An entry of a {@link DataSourceListAdapter}: the layout it is shown with and the view holder that binds it.
 */
public interface AdapterEntity {
  @LayoutRes
  int getLayoutResId();

  @NonNull
  Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass();

  boolean isSelectable();
}
