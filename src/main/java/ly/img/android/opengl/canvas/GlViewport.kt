/*
 * Tracks one static current viewport and, per viewport, the one enabled before it, so nested
 * enable/disable pairs restore the outer viewport in reverse order.
 */
package ly.img.android.opengl.canvas

import android.graphics.Rect
import android.opengl.GLES20

/**
 * A GL viewport rectangle (in pixels of the current draw target). Enabling one applies it with
 * glViewport and makes it [current]; disabling returns to the one enabled before.
 */
class GlViewport @JvmOverloads constructor(width: Int = 0, height: Int = width) {

    val rect = Rect(0, 0, width, height)
    private var previous: GlViewport? = null

    fun setSize(width: Int, height: Int) {
        rect.set(0, 0, width, height)
        // Re-applies at once only when this is the viewport in effect; otherwise the new size
        // waits for the next enable.
        if (current === this) apply()
    }

    val width: Int
        get() = rect.width()

    val height: Int
        get() = rect.height()

    private fun apply() {
        GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height())
    }

    /**
     * Applies this viewport. With [keepPrevious] the viewport current before is restored by
     * [disable].
     */
    @JvmOverloads
    fun enable(keepPrevious: Boolean = true) {
        // Re-enabling the current viewport keeps no predecessor, so its disable leaves none
        // current and applies none. Example: A is current, B.enable() stores A, and B.disable()
        // makes A current and reapplies its rect.
        previous = if (keepPrevious && current !== this) current else null
        current = this
        apply()
    }

    fun disable() {
        val before = previous
        previous = null
        current = before
        before?.apply()
    }

    companion object {
        /** The viewport applied last on this thread's context. */
        @JvmStatic
        var current: GlViewport? = null
            private set
    }
}
