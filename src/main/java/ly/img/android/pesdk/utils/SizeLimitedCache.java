package ly.img.android.pesdk.utils;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;

import ly.img.android.pesdk.backend.model.ImageSize;

/**
 * SizeLimitedCache caches the given value as long the size of the value does not pass the
 * maximum maxSize.
 *
 * @param <T> The type this cache is holding.
 */
public final class SizeLimitedCache<T> extends LruCache<ImageSize, LinkedHashSet<T>> {

    /**
     * Creates a new caches with the given maxSize.
     *
     * @param maxSize the maximum size {@link #sizeOf(ImageSize, LinkedHashSet)} is allowed to have.
     */
    public SizeLimitedCache(int maxSize) {
        // The limit is measured in the units returned by sizeOf, which are bytes per image size.
        super(maxSize);
    }

    /**
     * It returns {@code width * height * 4 * N} where N is the number of values in the value
     * set.
     */
    @Override
    public final int sizeOf(ImageSize key, @NonNull LinkedHashSet<T> value) {
        // Four bytes per pixel, e.g. 100x100 with three values gives 120000. Large sizes can
        // overflow int.
        return (key.width * key.height * 4) * value.size();
    }

}
