package ly.img.android.pesdk.utils

import java.util.concurrent.CopyOnWriteArrayList

/** A list of callbacks that may change while it is iterated (iteration sees a snapshot). */
class CallbackList<T : Any> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    fun add(item: T) {
        items.addIfAbsent(item)
    }

    /** Removes [item]; [recycle] is for pooled items, which these are not. */
    @JvmOverloads
    fun removeItem(item: Any, recycle: Boolean = false): Boolean = items.remove(item)

    val isNotEmpty: Boolean
        get() = items.isNotEmpty()

    fun clear() = items.clear()

    override fun iterator(): Iterator<T> = items.iterator()
}
