/*
 * Guards one instance with a fair ReentrantLock. value destroys a stale instance through
 * forceDestroy and then creates a new one, all under the same lock. hasInstance is kept apart from
 * instance, so a created value of null still counts as existing when T is nullable. destroy(block)
 * and forceDestroy differ only in which callback receives the dropped instance.
 */
package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds one lazily created instance. [value] creates it on first use and creates it again after it is
 * destroyed or when [needsRecreate] says the current one is out of date; [destroy] is called on each
 * instance that is dropped.
 */
class SingletonReference<T>(
    needsRecreate: ((T) -> Boolean)? = null,
    destroy: ((T) -> Unit)? = null,
    create: () -> T
) {
    private val needsRecreate = needsRecreate
    private val onDestroy = destroy
    private val create = create
    /**
     * Fair, so waiting threads get the lock in the order they asked for it.
     */
    private val lock = ReentrantLock(true)
    private var hasInstance = false
    private var instance: T? = null

    /** The instance, created (again) where needed. */
    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = lock.withLock {
            if (hasInstance && needsRecreate?.invoke(instance as T) == true) {
                // forceDestroy takes the lock that is already held here; this works because
                // ReentrantLock is reentrant.
                forceDestroy()
            }
            if (!hasInstance) {
                // create() runs under the lock, so callers arriving at the same time wait and only
                // one instance is made. If create() throws, hasInstance stays false and the next
                // call tries again.
                instance = create()
                hasInstance = true
            }
            instance as T
        }

    /** The same as [value]. */
    fun acquire(): T = value

    /** True while an instance exists. */
    fun exists(): Boolean = hasInstance

    /** Runs [block] with the instance only if one exists. */
    inline fun <R> ifExists(block: (T) -> R): R? = if (exists()) block(value) else null

    /** Drops the current instance, if any, handing it to [block] instead of the destroy callback. */
    @Suppress("UNCHECKED_CAST")
    fun destroy(block: (T) -> Unit) {
        lock.withLock {
            if (hasInstance) {
                val old = instance as T
                // State is cleared before the callback runs, so a callback that reads value gets a
                // fresh instance rather than the one being dropped.
                hasInstance = false
                instance = null
                block(old)
            }
        }
    }

    /** Destroys the current instance, if any; the next [value] creates a new one. */
    @Suppress("UNCHECKED_CAST")
    fun forceDestroy() {
        lock.withLock {
            if (hasInstance) {
                val old = instance as T
                hasInstance = false
                instance = null
                onDestroy?.invoke(old)
            }
        }
    }
}
