/*
 * Runs one of two cleanup steps chosen by taskType: 0 runs a requested garbage collection, and any
 * other value calls EglBase10Impl.EglConnection.a().
 */
package ly.img.android.pesdk.ui.utils;

import org.webrtc.EglBase10Impl;

public final class MemoryCleanupTask implements Runnable {
    public final int taskType;

    public MemoryCleanupTask(int memoryTask) {
        taskType = memoryTask;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                // Run Garbage Collector
                if (MemoryUtils.gcRequested.compareAndSet(true, false)) {
                    System.gc();
                }
                break;

            default:
                EglBase10Impl.EglConnection.a();
                break;
        }
    }


}
