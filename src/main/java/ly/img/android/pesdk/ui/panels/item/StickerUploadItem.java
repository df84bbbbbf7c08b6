/*
 * A list entry for the sticker upload slot, keyed by a string id and drawn by DefaultViewHolder in
 * its own upload layout. It is never selectable, and its parcel form is only what AbstractIdItem
 * writes, which CREATOR rebuilds through the Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public final class StickerUploadItem extends AbstractIdItem {
    public static final Parcelable.Creator<StickerUploadItem> CREATOR = new Parcelable.Creator<StickerUploadItem>() {
        @Override
        public StickerUploadItem createFromParcel(Parcel in) {
            return new StickerUploadItem(in);
        }

        @Override
        public StickerUploadItem[] newArray(int size) {
            return new StickerUploadItem[size];
        }
    };

    public StickerUploadItem(String identifier, int labelRes, ImageSource icon) {
        super(identifier, labelRes, icon);
    }

    public StickerUploadItem(Parcel local) {
        super(local);
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
        // DefaultViewHolder reads the label and thumbnail through AbstractItem methods, so this
        // item needs no binding code of its own.
        return DefaultViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.imgly_list_item_sticker_upload;
    }
}
