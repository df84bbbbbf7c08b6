package ly.img.android.pesdk.backend.views

import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Task that updates the ShowState from its settings while the zoom is below 1.01.
 */

class ShowStateRunnable(private val ground: GlGround) : ThreadUtils.ThreadTask() {

    override fun run() {
        // Only while the view is not zoomed in
        if (ground.showState.zoom < 1.01f) {
            ground.showState.updateFromSettings(true)
        }
    }

}
