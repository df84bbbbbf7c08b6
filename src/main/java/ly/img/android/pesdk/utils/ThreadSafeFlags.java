package ly.img.android.pesdk.utils;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

/**
 * A class with two thread safe flags and a shared lock object.
 */
public final class ThreadSafeFlags {
    /**
     * The active flag.
     */
    @JvmField
    public volatile boolean active = true;
    /**
     * The dirty flag.
     */
    @JvmField
    public volatile boolean dirty;

    /**
     * The object used for synchronized access.
     * <pre>
     * synchronized(lock){
     *     if(active) {
     *         ...
     *     }
     * }
     * </pre>
     */
    @JvmField
    @NotNull
    public final Object lock = new Object();
}
