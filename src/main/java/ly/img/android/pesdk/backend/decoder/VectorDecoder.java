package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Abstract Class for decoding Drawable images sources
 */

public abstract class VectorDecoder extends Decoder {

    public VectorDecoder(@NonNull Resources resources, int drawableResourceId) {
        super(resources, drawableResourceId);
    }

    public VectorDecoder(@NonNull Resources resources, @NonNull Uri imagePath) {
        super(resources, imagePath);
    }

    @Override
    public boolean isVector() {
        return true;
    }

    @Nullable
    @Override
    public Bitmap getBitmap(@NonNull RectF imageSize, @NonNull RectF cropRect) {
        // Unlike the raster path, the section is not scaled; the drawable is rendered at the image
        // rect size and the slice is clamped to it.
        MultiRect slice = calculateImageSlice(imageSize, cropRect);
        int bitmapMaxWidth = Math.round(imageSize.width());
        int bitmapMaxHeight = Math.round(imageSize.height());
        Bitmap bitmap = decodeAsBitmap(bitmapMaxWidth, bitmapMaxHeight, slice, null);

        slice.recycle();

        return bitmap;
    }

    @Override
    public Bitmap getBitmap(@NonNull MultiRect section,
                            int scaleIndependentOfOrientation) {
        return getBitmap(section, scaleIndependentOfOrientation, null);
    }

    /**
     * The full size is divided by the scale and each side is kept at least 1 pixel. For example,
     * 1000 by 3 at scale 4 gives 250 by 1. A scale of 0 divides by zero in float.
     */
    public Bitmap getBitmap(@NonNull MultiRect section,
                            int scaleIndependentOfOrientation,
                            @Nullable DrawableState drawableState) {
        ImageSize fullSize = getSize();

        ImageSize scaledSize = new ImageSize(
                Math.max(1, Math.round(fullSize.width / (float) scaleIndependentOfOrientation)),
                Math.max(1, Math.round(fullSize.height / (float) scaleIndependentOfOrientation)));

        return decodeAsBitmap(
                scaledSize.width, scaledSize.height, section, drawableState
        );
    }

    @Nullable
    @Override
    public Bitmap getBitmap(int bitmapMaxWidth, int bitmapMaxHeight, boolean fromCenter,
                            @Nullable DrawableState imageState) {
        // The exact, unrounded sample is used because a vector source can be rendered at any size.
        float scale = calculateExactSample(bitmapMaxWidth, bitmapMaxHeight, fromCenter);

        ImageSize fullSize = getSize();

        ImageSize scaledSize = new ImageSize(
                Math.max(1, Math.round(fullSize.width / scale)),
                Math.max(1, Math.round(fullSize.height / scale)));

        return decodeAsBitmap(scaledSize.width, scaledSize.height, null, imageState);
    }

    /**
     * Clamping the slice to the image rect keeps it within the "smaller or equal" limit that
     * decodeAsBitmap documents.
     */
    public MultiRect calculateImageSlice(@NonNull RectF imageSize, @NonNull RectF cropRect) {
        MultiRect section = MultiRect.obtain();
        // Section reading from.
        section.set(cropRect);
        section.offset(-imageSize.left, -imageSize.top);

        RectF bitmapSectionBounds = new RectF(0, 0,
                imageSize.width(),
                imageSize.height());

        // Keep the section inside the bitmap bounds
        section.clampToBounds = true;
        section.bounds.set(bitmapSectionBounds);
        section.applyConstraints(null);

        return section;
    }

    /**
     * Need to be implemented by every Decoder.
     *
     * @param bitmapMaxWidth  For setting the size of the result Bitmap this Bitmap width are used.
     * @param bitmapMaxHeight For setting the size of the result Bitmap this Bitmap height are
     *                        used.
     * @param section         The the area of the Drawable that will be transformed into the result
     *                        Bitmap. This must be smaller or equal to the scaledSize. If null this
     *                        is the same size as constraintSize.
     * @return the result Bitmap of the drawable.
     */
    @Nullable
    public abstract Bitmap decodeAsBitmap(int bitmapMaxWidth, int bitmapMaxHeight,
                                          @Nullable RectF section,
                                          @Nullable DrawableState imageState);
}
