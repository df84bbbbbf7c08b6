package ly.img.android.pesdk.backend.views

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Task that invalidates the given ground view.
 */

class InvalidateRunnable(private val ground: GlGround) : ThreadUtils.ThreadTask() {
    /**
     * Runs as a thread task and invalidates the ground it was built with.
     */
    override fun run() {
        ground.invalidate()
    }
}
