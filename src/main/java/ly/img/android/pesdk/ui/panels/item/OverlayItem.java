/*
 * A selectable list entry for an overlay, identified by a string id and shown with
 * OverlayViewHolder. It adds no fields of its own, so AbstractIdItem handles all of its parcel
 * data.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public final class OverlayItem extends AbstractIdItem {
    public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
        @Override
        public OverlayItem createFromParcel(Parcel in) {
            return new OverlayItem(in);
        }

        @Override
        public OverlayItem[] newArray(int size) {
            return new OverlayItem[size];
        }
    };

    public OverlayItem(String identifier, int textRes, ImageSource icon) {
        super(identifier, textRes, icon);
    }

    public OverlayItem(Parcel local) {
        super(local);
    }

    @Override
    public int getLayoutResId() {
        // Only the item whose id is "imgly_overlay_none" can get the thumbnail layout, and only
        // while OverlayViewHolder's flag is set; with the flag false, every overlay, that one
        // included, uses the plain overlay layout.
        return (this.id.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM) ?
                R.layout.imgly_list_item_overlay_thumbnail : R.layout.imgly_list_item_overlay;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
        return OverlayViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        // Fixed true, whatever the id.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
