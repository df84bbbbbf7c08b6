/*
 * Holds a rectangle in units relative to a reference frame, which is an offset plus a per-axis
 * scale taken from a pixel Rect. setReferenceRect adopts a view Rect as that frame.
 * setFromPixelRect adopts the frame first and then maps pixel edges into relative values, and
 * toPixelX and toPixelY map relative values back to pixels. The object travels through a Parcel
 * with all nine fields, while equals and hashCode look only at the four edges.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class RelativeRect implements Parcelable {
    @NonNull
    public double left;
    @NonNull
    public double top;
    @NonNull
    public double right;
    @NonNull
    public double bottom;

    //Referencing frame
    public double offsetX;
    public double offsetY;
    public double scaleX;
    public double scaleY;
    /**
     * Width divided by height of the last accepted reference rect, or the value given to a
     * constructor.
     */
    public double aspect;

    /**
     * Starts with an identity frame of zero offset and unit scale, so toPixelX returns the
     * relative value unchanged.
     */
    public RelativeRect() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        offsetX = 0;
        offsetY = 0;
        scaleX = 1;
        scaleY = 1;
        aspect = 1;
    }

    /**
     * Keeps the identity frame; aspect is stored as given and is not derived from the edges.
     */
    public RelativeRect(@NonNull double left, @NonNull double top, @NonNull double right, @NonNull double bottom, @NonNull double aspect) {
        offsetX = 0;
        offsetY = 0;
        scaleX = 1;
        scaleY = 1;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspect = aspect;
    }

    /**
     * Creates an instance with all values left at zero.
     */
    public RelativeRect(int ignored) {
    }

    /**
     * Relative value times scale plus offset: with a frame at left 100 and width 400, 0.5 maps to
     * 0.5 * 400 + 100 = 300.
     */
    public float toPixelX(double relValue) {
        return (float) (relValue * scaleX + offsetX);
    }

    public float toPixelY(double relValue) {
        return (float) (relValue * scaleY + offsetY);
    }

    /**
     * The frame must be set before the edges are converted, because the divisions below read
     * offsetX, offsetY, scaleX and scaleY.
     */
    public void setFromPixelRect(Rect viewRect, RectF imageRect) {
        float x = imageRect.left;
        float y = imageRect.top;
        float width = imageRect.right;
        float height = imageRect.bottom;

        setReferenceRect(viewRect);

        // Inverse of toPixelX: with frame left 100 and width 400, a pixel left of 200 becomes (200
        // - 100) / 400 = 0.25.
        left = (x - offsetX) / scaleX;
        top = (y - offsetY) / scaleY;
        right = (width - offsetX) / scaleX;
        bottom = (height - offsetY) / scaleY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setReferenceRect(Rect referenceRect) {
        // A null rect, or one with zero or negative width or height, is ignored, so the previous
        // frame stays in place.
        if (referenceRect != null && referenceRect.width() > 0 && referenceRect.height() > 0) {
            offsetX = referenceRect.left;
            offsetY = referenceRect.top;
            scaleX = referenceRect.width() == 0 ? 1 : referenceRect.width();
            scaleY = referenceRect.height() == 0 ? 1 : referenceRect.height();
            // The cast forces floating-point division, so a 400 by 300 frame gives about 1.333
            // rather than 1.
            aspect = referenceRect.width() / ((double) referenceRect.height());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect relativeRect = (RelativeRect) o;

        // Only the four edges are compared, so rects with equal edges but different frames count
        // as equal.
        if (Double.compare(relativeRect.left, left) != 0) return false;
        if (Double.compare(relativeRect.top, top) != 0) return false;
        if (Double.compare(relativeRect.right, right) != 0) return false;
        return Double.compare(relativeRect.bottom, bottom) == 0;

    }

    /**
     * Mixes the same four edges as equals with a multiplier of 31, so equal rects always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(left);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each double is boxed and written as a serializable, and createFromParcel must read the
        // values back in exactly this order.
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(offsetX);
        dest.writeSerializable(offsetY);
        dest.writeSerializable(this.scaleX);
        dest.writeSerializable(this.scaleY);
        dest.writeSerializable(this.aspect);
    }

    public static final Parcelable.Creator<RelativeRect> CREATOR = new Parcelable.Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            RelativeRect ar = new RelativeRect();

            // Reads the values in the order writeToParcel wrote them, and each cast unboxes the
            // stored Double.
            ar.left = (double) in.readSerializable();
            ar.top = (double) in.readSerializable();
            ar.right = (double) in.readSerializable();
            ar.bottom = (double) in.readSerializable();

            ar.offsetX = (double) in.readSerializable();
            ar.offsetY = (double) in.readSerializable();
            ar.scaleX = (double) in.readSerializable();
            ar.scaleY = (double) in.readSerializable();
            ar.aspect = (double) in.readSerializable();

            return ar;
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };
}
