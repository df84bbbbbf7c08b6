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

    /**
     * Marks that the loop found nothing to do, so {@link #waitIfDirty(long)} may sleep.
     */
    public void makeDirty() {
        synchronized (lock) {
            dirty = true;
        }
    }

    /**
     * Sleeps up to the given milliseconds while marked dirty, until {@link #wake()} is called.
     */
    public void waitIfDirty(long timeoutMillis) {
        synchronized (lock) {
            if (dirty && active) {
                try {
                    lock.wait(timeoutMillis);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            dirty = false;
        }
    }

    /**
     * Clears the dirty mark and wakes a sleeping {@link #waitIfDirty(long)}.
     */
    public void wake() {
        synchronized (lock) {
            dirty = false;
            lock.notifyAll();
        }
    }
}
