/*
 * Thread task whose run forwards to invalidateView on the ground.
 */
package ly.img.android.pesdk.backend.views

import ly.img.android.pesdk.utils.ThreadUtils

class RedrawRunnable(private val ground: GlGround) : ThreadUtils.ThreadTask() {
    override fun run() {
        ground.invalidateView()
    }
}
