package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds one lazily created instance. [value] creates it on first use and creates it again after it is
 * destroyed or when [needsRecreate] says the current one is out of date; [destroy] is called on each
 * instance that is dropped.
 */
class SingletonReference<T>(
    private val needsRecreate: ((T) -> Boolean)? = null,
    private val destroy: ((T) -> Unit)? = null,
    private val create: () -> T
) {
    private val lock = ReentrantLock(true)
    private var hasInstance = false
    private var instance: T? = null

    /** The instance, created (again) where needed. */
    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = lock.withLock {
            if (hasInstance && needsRecreate?.invoke(instance as T) == true) {
                forceDestroy()
            }
            if (!hasInstance) {
                instance = create()
                hasInstance = true
            }
            instance as T
        }

    /** The same as [value]. */
    fun acquire(): T = value

    /** True while an instance exists. */
    val exists: Boolean
        get() = hasInstance

    /** Runs [block] with the instance only if one exists. */
    @Suppress("UNCHECKED_CAST")
    inline fun <R> ifExists(block: (T) -> R): R? = if (exists) block(value) else null

    /** Destroys the current instance, if any; the next [value] creates a new one. */
    @Suppress("UNCHECKED_CAST")
    fun forceDestroy() {
        lock.withLock {
            if (hasInstance) {
                val old = instance as T
                hasInstance = false
                instance = null
                destroy?.invoke(old)
            }
        }
    }
}
