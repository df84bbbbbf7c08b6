/*
 * Keeps typefaces keyed by string in a static LRU cache holding at most twelve entries.
 */
package ly.img.android.pesdk.utils;

import android.graphics.Typeface;
import android.util.LruCache;

import org.jetbrains.annotations.NotNull;

/**
 * Simple font cache tool.
 */
public final class TypefaceCache {
    @NotNull
    public static final LruCache<String, Typeface> CACHE = new LruCache<>(12);
}
