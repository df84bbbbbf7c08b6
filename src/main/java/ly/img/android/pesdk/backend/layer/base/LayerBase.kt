package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Base of the editor's layers: bound to the [StateHandler] of the editor, it reads the
 * [EditorShowState] and asks the editor view to draw it again when it changed.
 */
abstract class LayerBase(@JvmField protected val stateHandler: StateHandler) : LayerContract {

    /** The show state of the editor the layer is drawn in. */
    @JvmField
    protected val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    /** Set while the layer has changes not drawn yet. */
    @JvmField
    protected var dirty = false

    /** Set while the layer is not started (its tool is not open). */
    @JvmField
    protected var stopped = true

    override fun isDirty(): Boolean = dirty

    override fun isRunning(): Boolean = !stopped

    /** Asks the editor view to draw the layer again. */
    open fun scheduleUpdate() {
        postInvalidateUi()
    }

    /** Marks the editor's ui overlay as invalid, so its layers are drawn again. */
    fun postInvalidateUi() {
        showState.dispatchEvent("EditorShowState.UI_OVERLAY_INVALID", false)
    }
}
