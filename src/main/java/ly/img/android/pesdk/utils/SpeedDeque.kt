/*
 * Wraps a ConcurrentLinkedQueue, so posting and pulling need no extra locking.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.ConcurrentLinkedQueue

/** A thread-safe first-in first-out queue: [post] adds at the end, [pullFirst] takes the head. */
class SpeedDeque<T : Any> {
    private val queue = ConcurrentLinkedQueue<T>()

    fun post(item: T) {
        queue.add(item)
    }

    /**
     * Returns null when the queue is empty. The T : Any bound keeps null out of the items, so null
     * always means empty.
     */
    fun pullFirst(): T? = queue.poll()

    /** The head without taking it. */
    val first: T?
        get() = queue.peek()
}
