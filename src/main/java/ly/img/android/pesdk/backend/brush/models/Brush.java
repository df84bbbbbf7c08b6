/*
 * Holds the immutable settings of one brush (color, size, hardness and the spacing between stamped
 * points) and moves them through an Android Parcel. Equality and hashing cover all four values, so
 * two brushes with the same settings compare equal.
 */
package ly.img.android.pesdk.backend.brush.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

/** A value set of a brush, it contains all information about your brush behaviour */
public final class Brush implements Parcelable {

    /**
     * Rebuilds a brush through the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Brush> CREATOR = new Creator<Brush>() {
        @Override
        public Brush createFromParcel(Parcel in) {
            return new Brush(in);
        }

        @Override
        public Brush[] newArray(int size) {
            return new Brush[size];
        }
    };
    public final double hardness;
    /**
     * Spacing between points along a stroke: a tenth of the size, never below 0.000001.
     */
    public final double stepDistance;
    @ColorInt
    public final int color;
    public final double size;

    /**
     * @param color The color of the brush
     * @param size The size of the brush in unscaled pixels
     * @param hardness The hardness of the brush
     */
    public Brush(@ColorInt int color, double size, double hardness) {
        this.color = color;
        // Sizes below 1e-05, including zero and negatives, are raised to 1e-05, so size never
        // reaches zero.
        this.size = size < 1e-05 ? 1e-05 : size;
        this.hardness = hardness;
        // Computed from the size argument as passed in: size 20 gives 2.0, and size 0 gives max(0,
        // 0.000001) = 0.000001.
        this.stepDistance = Math.max(size / 10.0, 0.000001);
    }

    public Brush(Parcel in) {
        // Read order must match writeToParcel (size, hardness, stepDistance, color); stepDistance
        // is restored as stored, not recomputed.
        size = in.readDouble();
        hardness = in.readDouble();
        stepDistance = in.readDouble();
        color = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(size);
        dest.writeDouble(hardness);
        dest.writeDouble(stepDistance);
        dest.writeInt(color);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Brush brush = (Brush) o;

        if (Double.compare(brush.size, size) != 0) {
            return false;
        }
        if (Double.compare(brush.hardness, hardness) != 0) {
            return false;
        }
        if (Double.compare(brush.stepDistance, stepDistance) != 0) {
            return false;
        }
        return color == brush.color;

    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(size);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(hardness);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(stepDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + color;
        return result;
    }
}
