package ly.img.android.pesdk.backend.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.alrolio.android.R;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.SdkUtils;

/**
 * This config holds information for the crop.
 * When you don't need a fixed aspect ratio you may use {@link #FREE_CROP} as parameter.
 */
public final class CropAspectConfig extends ConfigAsset {

    /**
     * {@link #getAspectRatio()} and given by <code>{Width}:{Height}</code>
     */
    public final BigDecimal aspectRatio;


    /**
     * Both are -1 for the free crop.
     */
    public final int width;
    public final int height;

    /**
     * The default color for the crop mask
     */
    @ColorInt
    public static final int CROP_MASK_COLOR =
        SdkUtils.getResources().getColor(R.color.imgly_crop_mask_color);

    /**
     * Immutable instance of the free crop asset without any fixed width and aspect ratio.
     */
    public static final CropAspectConfig FREE_CROP = new CropAspectConfig();

    /**
     * Restores a crop aspect config from its {@link Parcel} representation.
     */
    public CropAspectConfig(Parcel in) {
        super(in);
        // This read order must match writeToParcel exactly. A null ratio is carried through, so
        // free crops stay free.
        this.aspectRatio = (BigDecimal) in.readSerializable();
        this.width = in.readInt();
        this.height = in.readInt();
        this.fixedAspect = in.readByte() != 0;
        this.cropEnabled = in.readByte() != 0;
        this.maskColor = in.readInt();
        this.initialFocus = in.readFloat();
        this.showOverlay = in.readByte() != 0;
    }

    /**
     * `Parcelable` conformance.
     */
    public static final Parcelable.Creator<CropAspectConfig> CREATOR =
        new Parcelable.Creator<CropAspectConfig>() {
            public CropAspectConfig createFromParcel(Parcel in) {
                return new CropAspectConfig(in);
            }

            public CropAspectConfig[] newArray(int size) {
                return new CropAspectConfig[size];
            }
        };

    /**
     * @return returns aspect ratio, a free crop will return a zero big decimal
     */
    public BigDecimal getAspectRatio() {
        // Returns ZERO rather than null, so callers don't have to check; isFree() is the real
        // test.
        return (aspectRatio == null) ? BigDecimal.ZERO : aspectRatio;
    }

    /**
     * Helper method to not cause any <code>NullPointerException</code>s.
     *
     * @return Returns <code>true</code> if and only if the represented aspect asset have a free
     * aspect ration (no aspect ratio)
     */
    public boolean isFree() {
        return aspectRatio == null;
    }

    @Override
    public Class<? extends ConfigAsset> getConfigType() {
        return CropAspectConfig.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // The id and the flags are left out of the hash, so configs that differ only in those
        // still get equal hashes.
        int result = aspectRatio != null ? aspectRatio.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(aspectRatio);
        dest.writeInt(width);
        dest.writeInt(height);
        // Booleans are stored as single bytes, 1 for true and 0 for false.
        dest.writeByte(fixedAspect ? (byte) 1 : (byte) 0);
        dest.writeByte(cropEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(maskColor);
        dest.writeFloat(initialFocus);
        dest.writeByte(showOverlay ? (byte) 1 : (byte) 0);
    }

    /**
     * Whether the aspect ratio is fixed.
     */
    public final boolean fixedAspect;

    /**
     * Whether cropping is enabled for this asset.
     */
    public final boolean cropEnabled;

    /**
     * The mask color for the crop rect
     */
    @ColorInt
    public final int maskColor;

    /**
     * The default focus for initial crop creation.
     */
    public final float initialFocus;

    /**
     * <code>true</code> if an overlay should be shown.
     */
    public final boolean showOverlay;


    /**
     * Constructor to create an free crop item.
     */
    public CropAspectConfig() {
        super("imgly_crop_free");
        aspectRatio = null;
        width = -1;
        height = -1;

        fixedAspect = false;
        cropEnabled = false;
        maskColor = CROP_MASK_COLOR;
        initialFocus = 0.5f;
        showOverlay = false;
    }

    /**
     * Constructor to create a crop item with the aspect ratio <code>width:height</code>.
     *
     * @param id     for the new aspect ratio
     * @param width  of the cropped result
     * @param height of the cropped result
     */
    public CropAspectConfig(String id, int width, int height) {
        super(id);
        // The ratio is rounded to 7 significant digits. For example, 16:9 gives 1.777778. A zero
        // height throws ArithmeticException.
        aspectRatio = new BigDecimal(width).divide(new BigDecimal(height), MathContext.DECIMAL32);
        this.width = width;
        this.height = height;

        fixedAspect = false;
        cropEnabled = false;
        maskColor = CROP_MASK_COLOR;
        initialFocus = 0.5f;
        this.showOverlay = false;
    }
}
