/*
 * Callbacks are the keys of a WeakHashMap, and the Boolean values are never read. An entry
 * disappears once its key is garbage-collected.
 */
package ly.img.android.pesdk.utils

import java.util.WeakHashMap

/**
 * A set of callbacks held weakly: a callback nobody else references drops out by itself.
 */
open class WeakCallSet<T> : WeakHashMap<T, Boolean>(), Iterable<T> {

    @Synchronized
    fun add(callback: T) {
        // Adding a callback that is already present keeps a single entry.
        put(callback, false)
    }

    /**
     * Iterates over a snapshot, so callbacks may add or remove callbacks while being called.
     */
    @Synchronized
    override fun iterator(): Iterator<T> = ArrayList(keys).iterator()

    fun hasCallbacks(): Boolean = !isEmpty()
}
