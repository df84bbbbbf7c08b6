/*
 * Pools up to a fixed number of objects in an atomic array and builds new ones with the creator
 * when the pool is empty.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicReferenceArray

open class RecyclerPool<T>(
    size: Int,
    private val creator: () -> T
) {
    private val items = AtomicReferenceArray<T>(size)

    open fun obtain(): T {
        for (i in 0 until items.length()) {
            // Clears the slot as it reads it, so two threads cannot take the same item.
            val item = items.getAndSet(i, null)
            if (item != null) {
                if (item is Resettable) {
                    item.reset()
                }
                return item
            }
        }
        return creator()
    }

    fun obtainWithPool(holder: ParcelableHolder?): T {
        val o = obtain()
        when {
            holder == null -> return o

            // Nodes link into the holder chain themselves, but Bitmap and Rect are wrapped in a
            // pooled holder; either way holder.self moves to the new tail.
            o is RecyclableNode -> {
                holder.self.setNext(o)
                holder.self = o
                return o
            }

            o is Bitmap -> {
                val newHolder = ParcelableHolder.pool.obtain()
                newHolder.payload = o
                holder.self.setNext(newHolder)
                holder.self = newHolder
                return o
            }

            o is Rect -> {
                val newHolder = ParcelableHolder.pool.obtain()
                newHolder.payload = o
                holder.self.setNext(newHolder)
                holder.self = newHolder
                return o
            }

            else -> throw NotImplementedError("Obtain with pool not supported for class:${(o ?: Unit)::class.java}")
        }
    }

    fun recycle(o: T) {
        // Cuts the node off its successor, then passes that successor to its own recycle.
        if (o is RecyclableNode) {
            val next = o.getNext()
            o.setNext(null)
            next?.recycle()
            o.unlink()
        }

        for (i in 0 until items.length()) {
            do {
                // Stores into the first empty slot; if every slot is full, the object is not kept.
                if (items.compareAndSet(i, null, o)) {
                    return
                }
            } while (items[i] == null)
        }
    }
}
