/*
 * A list entry for an option, carrying an int type alongside the label and icon kept by
 * AbstractItem. CREATOR rebuilds it from a Parcel, reading the parent's fields first and type
 * last. Its thumbnail comes straight from thumbnailSource: hasStaticThumbnail reports
 * isPlainOption, and getThumbnailBitmap goes through getPreviewBitmap to getIconBitmap.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public class OptionItem extends AbstractItem {
    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
    /**
     * The typed constructors set this and a Parcel restores it; the no-argument and label
     * constructors leave it at 0.
     */
    public int type;

    public OptionItem(int type, int textRes, @Nullable ImageSource icon) {
        super(ly.img.android.SdkUtils.getResources().getString(textRes), icon);
        this.type = type;
    }

    public OptionItem(int type, int textRes) {
        super(textRes);
        this.type = type;
    }

    public OptionItem(Parcel local) {
        super(local);
        // Read after super(local) so the order matches writeToParcel, which writes the parent's
        // fields before type.
        type = local.readInt();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.imgly_list_item_option;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity comparison: two items with the same type and label are still different entries.
        return (obj == this);
    }

    @Override
    public boolean isSelectable() {
        //noinspection UnnecessaryLocalVariable
        boolean result = true;
        // ActionItem instances report false; every other OptionItem reports true.
        if (this instanceof ActionItem) {
            result = false;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
    }

    public OptionItem() {
    }

    public OptionItem(String label, ImageSource icon) {
        super(label, icon);
    }

    /** True if the option shows its plain icon; else its preview bitmap is drawn. */
    public boolean isPlainOption() {
        return true;
    }

    Bitmap getIconBitmap() {
        return thumbnailSource != null ? thumbnailSource.getBitmap() : null;
    }

    Bitmap getPreviewBitmap(int state) {
        return getIconBitmap();
    }

    @Override
    public boolean hasStaticThumbnail() {
        return isPlainOption();
    }

    @Override
    public Bitmap getThumbnailBitmap(int height) {
        // The requested height is ignored; the result is the icon bitmap, or null when
        // thumbnailSource is null.
        return getPreviewBitmap(0);
    }
}
