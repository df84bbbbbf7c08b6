package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

public class OptionItem extends a {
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
    public int type;

    public OptionItem(int type, int textRes, @Nullable ImageSource icon) {
        super(ly.img.android.c.d().getString(textRes), icon);
        this.type = type;
    }

    public OptionItem(int type, int textRes) {
        super(textRes);
        this.type = type;
    }

    public OptionItem(Parcel local) {
        super(local);
        type = local.readInt();
    }

    @Override
    public int d() {
        return R.layout.imgly_list_item_option;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.g> a0() {
        return DefaultViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this);
    }

    @Override
    public boolean j() {
        //noinspection UnnecessaryLocalVariable
        boolean result = true;
        if (this instanceof G) {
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
}
