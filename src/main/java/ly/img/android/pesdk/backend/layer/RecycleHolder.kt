/*
 * Scopes pooled objects. holder creates a RecycleHolder, lets the block register objects with +=,
 * and recycles them in its finally step, so callers make no recycle calls of their own.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.chunk.RecyclableNode

/** Collects pooled objects obtained in a [holder] block; they are recycled when the block ends. */
class RecycleHolder {
    private val items = ArrayList<RecyclableNode>()

    operator fun plusAssign(item: RecyclableNode) {
        items.add(item)
    }

    fun recycleAll() {
        items.forEach { it.recycle() }
        // Because the list is cleared, a second call recycles nothing.
        items.clear()
    }
}

/** Runs [block]; what it hands to the holder (`this += rect`) is recycled afterwards, also on a throw. */
inline fun <T> holder(block: RecycleHolder.() -> T): T {
    val holder = RecycleHolder()
    try {
        return holder.block()
    } finally {
        holder.recycleAll()
    }
}
