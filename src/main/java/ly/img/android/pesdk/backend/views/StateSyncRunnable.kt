/*
 * Thread task that reads the EditorShowState from the listener and syncs its canvas transformation
 * into the ground, then asks the ground to redraw.
 */
package ly.img.android.pesdk.backend.views

import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.utils.ThreadUtils

class StateSyncRunnable(private val ground: GlGround, private val listener: StateEventListener) : ThreadUtils.ThreadTask() {
    override fun run() {
        val currentShowState = listener.getStateByClass(EditorShowState::class.java)
        val ts: Transformation2 = currentShowState.getCanvasTransformation()

        // Copy the current canvas transformation into the ground, then release the temporary one
        ground.uiSafeTransformation.set(ts)
        ts.recycle()

        // The redraw is requested only after the copy, so the next frame reads the updated
        // uiSafeTransformation.
        ground.requestRedraw(false)
    }

}
