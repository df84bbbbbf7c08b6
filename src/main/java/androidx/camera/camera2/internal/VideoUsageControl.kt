package androidx.camera.camera2.internal

import androidx.camera.core.impl.utils.executor.SequentialExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the executor and the video usage count that [B2] and [A2] update.
 */
class VideoUsageControl(executor: SequentialExecutor) {
    /** The video usage count. */
    @JvmField
    val videoUsage = AtomicInteger(0)
    /**
     * Kept alongside the count so callers can post the B2 and A2 updates on one sequential
     * executor, which keeps them in submission order.
     */
    @JvmField
    val executor: SequentialExecutor

    init {
        this.executor = executor
    }
}
