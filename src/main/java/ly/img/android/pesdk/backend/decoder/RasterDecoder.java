package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Abstract Class for decoding Bitmaps images sources
 */
public abstract class RasterDecoder extends Decoder {

    public RasterDecoder() {
        super();
    }

    public RasterDecoder(@NonNull Resources resources, int drawableResourceId) {
        super(resources, drawableResourceId);
    }

    public RasterDecoder(@NonNull Resources resources, @NonNull Uri imagePath) {
        super(resources, imagePath);
    }

    @Override
    public boolean isVector() {
        return false;
    }

    @Nullable
    @Override
    public Bitmap getBitmap(@NonNull RectF imageSize, @NonNull RectF cropRect) {
        MultiRect slice = calculateImageSlice(imageSize, cropRect);

        // The sample size is taken from the full image rect, not the crop, so every crop of the
        // same image decodes at the same resolution.
        int sampleSize = calculateSampleSize(imageSize.width(), imageSize.height(), true);

        Bitmap bitmap = decodeAsBitmap(slice, sampleSize);
        slice.recycle();

        return bitmap;
    }

    @Nullable
    @Override
    public Bitmap getBitmap(@NonNull MultiRect section, int scaleIndependentOfOrientation) {
        return decodeAsBitmap(section, scaleIndependentOfOrientation);
    }

    /**
     * Moves the crop into image-local coordinates, then scales it by the exact sample. For
     * example, an image at left 100 with a crop at left 150 and a sample of 2 gives a section
     * starting at 100.
     */
    public MultiRect calculateImageSlice(@NonNull RectF imageSize, @NonNull RectF cropRect) {
        float exactSample = calculateExactSample(imageSize.width(), imageSize.height(), true);

        MultiRect section = MultiRect.obtain();

        // Section reading from.
        section.set(cropRect);
        section.offset(-imageSize.left, -imageSize.top);

        // Scale section by the exact sample
        section.scaleBy(exactSample);

        return section;
    }

    @Nullable
    @Override
    public Bitmap getBitmap(int bitmapMaxWidth, int bitmapMaxHeight, boolean fromCenter, @Nullable DrawableState drawableState) {
        // A null section decodes the whole source, only downsampled.
        int sampleSize = calculateSampleSize(bitmapMaxWidth, bitmapMaxHeight, fromCenter);
        return decodeAsBitmap(null, sampleSize);
    }

    /**
     * Floors the exact sample and keeps it at least 1, then limits it to an eighth of each target
     * side. For example, an exact sample of 5.7 with a 32 by 200 target gives 5, then is capped at
     * 4. A target side under 8 makes the cap 0, so 0 can be returned.
     */
    private int calculateSampleSize(float bitmapMaxWidth, float bitmapMaxHeight, boolean fromCenter) {
        // Exact scale for the target size
        double sampleSize = calculateExactSample(bitmapMaxWidth, bitmapMaxHeight, fromCenter);

        // Rounded down, but at least 1
        sampleSize = Math.max(1, Math.floor(sampleSize));

        // Cap the sample size at an eighth of the target size
        sampleSize = Math.min(sampleSize, (int) (bitmapMaxWidth / 8));
        sampleSize = Math.min(sampleSize, (int) (bitmapMaxHeight / 8));
        return (int) sampleSize;
    }

    /**
     * Need to be implemented by every Decoder.
     *
     * @param section    part of the bitmap to decode.
     * @param sampleSize defines by how much the source size should be scaled before
     *                   decoding.
     * @return the decoded Bitmap or null
     */
    @Nullable
    public abstract Bitmap decodeAsBitmap(@Nullable MultiRect section, int sampleSize);
}
