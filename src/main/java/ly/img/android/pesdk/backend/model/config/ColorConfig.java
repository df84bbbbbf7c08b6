package ly.img.android.pesdk.backend.model.config;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

/**
 * Configuration model for a preset (or user defined) color.
 */
public class ColorConfig extends ConfigAsset {
    /**
     * Used to generate the {@link ColorConfig} instances from its {@link Parcel} serialized
     * representation.
     */
    public static final Parcelable.Creator<ColorConfig> CREATOR = new Parcelable.Creator<ColorConfig>() {
        public ColorConfig createFromParcel(Parcel in) {
            return new ColorConfig(in);
        }

        public ColorConfig[] newArray(int size) {
            return new ColorConfig[size];
        }
    };

    /**
     * ARGB representation of the color
     */
    public final int color;

    /**
     * Creates a new color asset with the given color; the id is derived from its components.
     *
     * @param color of the new color configuration
     */
    public ColorConfig(@ColorInt int color) {
        // The id is built from the components in R, G, B, A order, so equal colors always get
        // equal ids. For example, opaque red gives "color_rgba_255_0_0_255".
        super("color_rgba_" +
            Color.red(color) + "_" +
            Color.green(color) + "_" +
            Color.blue(color) + "_" +
            Color.alpha(color));
        this.color = color;
    }

    /**
     * Loads a new color asset instance from its {@link Parcel} serialized representation.
     */
    public ColorConfig(Parcel in) {
        super(in);
        // This reads in the same order writeToParcel writes: the superclass fields first, then the
        // color.
        color = in.readInt();
    }

    /**
     * @return Returns the color configurations color.
     */
    public int getColor() {
        return this.color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.color);
    }

    @Override
    public Class<? extends ConfigAsset> getConfigType() {
        return ColorConfig.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Both the id and the color must match, so two configs with the same color but different
        // ids are not equal.
        if (!super.equals(o)) {
            return false;
        }

        ColorConfig that = (ColorConfig) o;

        return color == that.color;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + color;
        return result;
    }
}
