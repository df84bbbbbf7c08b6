/*
 * Shares a main-looper Handler and a garbage-collection request flag, and estimates how much more
 * Java heap can be allocated.
 */
package ly.img.android.pesdk.ui.utils;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class MemoryUtils {

    @NotNull
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NotNull
    public static final AtomicBoolean gcRequested = new AtomicBoolean(false);

    /**
     * Calculates the available heap memory size.
     *
     * @return the available heap memory in bytes.
     */
    @JvmStatic
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        Debug.getNativeHeapAllocatedSize();
        // Headroom is the heap limit minus the memory in use; with max 256 MB, total 100 MB and
        // free 40 MB, 60 MB is used and 196 MB is available.
        return runtime.maxMemory() - usedMemory;
    }
}
