/*
 * Composites an optional base image and an optional tinted overlay into one bitmap sized like the
 * base, or like the overlay when no base is set. The two sources travel through a Parcel in the
 * order overlay then base, which writeToParcel and createFromParcel must both keep.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;

public final class ImageBlend implements Parcelable {
    public static final Parcelable.Creator<ImageBlend> CREATOR = new Parcelable.Creator<ImageBlend>() {
        public ImageBlend createFromParcel(Parcel source) {
            ImageBlend blend = new ImageBlend();
            // The Paint is not parcelled, so the restored blend gets a fresh one before render can
            // use it.
            blend.paint = new Paint();
            blend.overlay = source.readParcelable(ImageSource.class.getClassLoader());
            blend.base = source.readParcelable(ImageSource.class.getClassLoader());
            return blend;
        }

        public ImageBlend[] newArray(int size) {
            return new ImageBlend[size];
        }
    };

    /**
     * Shared across render calls; each draw step sets the filter and alpha it needs, since a
     * previous call leaves the overlay's settings on it.
     */
    public Paint paint;
    @Nullable
    public ImageSource overlay;
    @Nullable
    public ImageSource base;
    public Bitmap result;

    @SuppressWarnings("WeakerAccess")
    public ImageBlend() {
    }

    public ImageBlend(@Nullable ImageSource base,
                      @Nullable ImageSource overlay) {
        this.paint = new Paint();
        this.overlay = overlay;
        this.base = base;
    }

    /**
     * Draws the base and the overlay, tinted with the given color, into a new bitmap.
     *
     * @param color the color to mix into the overlay
     * @return the generated bitmap.
     */
    @NonNull
    public final Bitmap render(int color) {
        Bitmap overlay = this.overlay != null ? this.overlay.getBitmap() : null;
        Bitmap base = this.base != null ? this.base.getBitmap() : null;
        ImageSize baseSize;
        if (this.base != null) {
            baseSize = this.base.getSize();
        } else if (this.overlay != null) {
            baseSize = this.overlay.getSize();
        } else {
            baseSize = ImageSize.EMPTY;
        }

        // With neither source, or an empty size, render returns the shared empty bitmap instead of
        // allocating. Both bitmaps are drawn at the top-left, so parts beyond the chosen size are
        // clipped.
        if (!baseSize.isEmpty()) {
            result = BitmapPool.createBitmap(baseSize.width, baseSize.height);
            Canvas canvas = new Canvas(result);
            Paint paint = this.paint;
            if (base != null) {
                paint.setColorFilter(null);
                paint.setAlpha(255);

                canvas.drawBitmap(base, 0, 0, paint);
            }
            if (overlay != null) {
                // Multiplies each RGB channel of the overlay by the matching channel of color, and
                // the color's alpha sets the overlay's opacity: 0x80FF0000 keeps red at full
                // strength, zeroes green and draws at alpha 128.
                paint.setColorFilter(new LightingColorFilter(color, 0x01));
                paint.setAlpha(Color.alpha(color));

                canvas.drawBitmap(overlay, 0, 0, paint);
            }
        } else {
            result = BitmapConstants.EMPTY_BITMAP;
        }

        return result;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(overlay, flags);
        dest.writeParcelable(base, flags);
    }
}
