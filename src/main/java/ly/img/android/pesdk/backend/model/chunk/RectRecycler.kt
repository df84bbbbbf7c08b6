/*
 * Hands out Rect objects from a shared pool of 80 slots and takes them back for reuse.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect

object RectRecycler {
    internal val recycler = RecyclerPool(80, { Rect() })


    @JvmStatic
    fun obtain(): Rect {
        val rect = recycler.obtain()
        // A reused Rect keeps its old bounds, so it is zeroed here.
        rect.set(0, 0, 0, 0)
        return rect
    }

    @JvmStatic
    fun obtainWithBounds(left: Int, top: Int, right: Int, bottom: Int): Rect {
        val rect = recycler.obtain()
        rect.set(left, top, right, bottom)
        return rect
    }


    @JvmStatic
    @Synchronized
    fun recycle(rect: Rect) {
        recycler.recycle(rect)
    }
}
