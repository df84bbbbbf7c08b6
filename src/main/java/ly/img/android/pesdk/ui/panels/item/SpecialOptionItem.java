/*
 * An OptionItem variant that always reports a static thumbnail, uses the standard option layout,
 * and is selectable only for certain type values. Its parcel form is the same as OptionItem's, so
 * CREATOR just delegates to the Parcel constructor.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public final class SpecialOptionItem extends OptionItem {
    public static final Parcelable.Creator<SpecialOptionItem> CREATOR = new Parcelable.Creator<SpecialOptionItem>() {
        @Override
        public SpecialOptionItem createFromParcel(Parcel in) {
            return new SpecialOptionItem(in);
        }

        @Override
        public SpecialOptionItem[] newArray(int size) {
            return new SpecialOptionItem[size];
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.imgly_list_item_option;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Only type values 3 and 4 are selectable; an item built with itemType 2, for example,
        // reports false.
        return type == 4 || type == 3;
    }

    public SpecialOptionItem(int itemType, int textRes, ImageSource icon) {
        super(itemType, textRes, icon);
    }

    public SpecialOptionItem(Parcel local) {
        super(local);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
