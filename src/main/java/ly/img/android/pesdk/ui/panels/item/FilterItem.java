/*
 * Describes one filter entry for a list adapter: an id, a name given either as a string resource
 * or as text, and an optional preview, all kept by AbstractIdItem. It picks the filter row layout
 * and ImageFilterViewHolder, which shows the intensity on the chosen entry. Parceling adds nothing
 * beyond the superclass.
 */
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A filter of the filter tool: the id of its filter asset, its name and preview.
 */
public class FilterItem extends AbstractIdItem {

  public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
    @Override
    public FilterItem createFromParcel(Parcel in) {
      return new FilterItem(in);
    }

    @Override
    public FilterItem[] newArray(int size) {
      return new FilterItem[size];
    }
  };

  public FilterItem(String id, @StringRes int textRes, @Nullable ImageSource preview) {
    super(id, textRes, preview);
  }

  public FilterItem(String id, @Nullable String name, @Nullable ImageSource preview) {
    super(id, name, preview);
  }

  public FilterItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_filter;
  }

  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    // The adapter builds holders of this class for filter rows. ImageFilterViewHolder compares
    // this item's id with the current filter's id to decide whether to show the intensity.
    return ImageFilterViewHolder.class;
  }
}
