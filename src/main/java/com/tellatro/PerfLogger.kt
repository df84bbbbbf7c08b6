/*
 * A thread-safe store of named timestamps in epoch milliseconds. Every method locks the same
 * object, so JS calls and native calls can mark at the same time. TTI marks share the map under
 * the tti: prefix, and reads get a copy.
 */
package com.tellatro

/**
 * Keeps the app's performance marks (start-up steps, time-to-interactive of screens) as epoch
 * milliseconds, for JS and native code alike.
 */
open class PerfLogger {
    /**
     * Insertion-ordered, so re-marking a name replaces its time but keeps its first position.
     */
    private val marks = LinkedHashMap<String, Long>()

    @Synchronized
    fun mark(name: String, time: Long = System.currentTimeMillis()) {
        marks[name] = time
    }

    /**
     * Records when the view with [nativeId] was first about to be drawn. [extra] and [duration]
     * (-1 when unknown) are kept for callers that measure from their own start.
     */
    @Synchronized
    fun markTti(nativeId: String, extra: String?, duration: Int, time: Long) {
        // The key is the prefix plus the id, so a nativeId of home is stored as tti:home.
        marks["$TTI_PREFIX$nativeId"] = time
    }

    @Synchronized
    fun getMarks(): Map<String, Long> = LinkedHashMap(marks)

    companion object {
        const val TTI_PREFIX = "tti:"
    }
}
