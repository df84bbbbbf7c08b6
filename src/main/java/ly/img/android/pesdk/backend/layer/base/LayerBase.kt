/*
 * Gives the editor's layers a shared lifecycle and a single path for asking for a redraw. Every
 * redraw request ends in postInvalidateUi, which sends an event on the editor's show state.
 * onStart and onStop flip the stopped flag that isRunning reports, and each also asks for a
 * redraw. Touches arrive through onTouch and onUpdate, which hand them to handleEvent,
 * onInputEvent and onEventDispatched. Subclasses override those hooks and leave the routing in
 * place.
 */
package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.TouchEventChunk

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

    /**
     * True from a change until updateLayer clears the flag.
     */
    override fun isDirty(): Boolean = dirty

    /**
     * The stopped flag starts as true, so a new layer is not running until onStart.
     */
    override fun isRunning(): Boolean = !stopped

    /** Asks the editor view to draw the layer again. */
    open fun scheduleUpdate() {
        // Subclasses can add their own work here, but they should keep the redraw request.
        postInvalidateUi()
    }

    /** Marks the editor's ui overlay as invalid, so its layers are drawn again. */
    fun postInvalidateUi() {
        // This goes through the show state's event system, so only listeners for this exact event
        // name redraw. Renaming the string silently stops the redraws.
        showState.dispatchEvent("EditorShowState.UI_OVERLAY_INVALID", false)
    }

    /** The show state, under the name the GL layers read it. */
    protected val stateModel: EditorShowState
        get() = showState

    /** Density of the screen, for sizes given in dp. */
    @JvmField
    protected var uiDensity: Float = SdkUtils.getAppResources().displayMetrics.density

    /** Set between [onResume] and [onPause] of the editor. */
    @JvmField
    protected var isResumed = false

    /**
     * By default a layer is always ready.
     */
    open fun isReady(): Boolean = true

    /** Brings the shown layer up to date: its changes are taken and the ui overlay drawn again. */
    open fun updateLayer() {
        // The flag is cleared before the redraw request, so the redraw sees a clean layer.
        dirty = false
        postInvalidateUi()
    }

    open fun onResume() {
        isResumed = true
    }

    open fun onPause() {
        isResumed = false
    }

    /** Draws the ui part of the layer onto the editor view. */
    open fun draw(canvas: Canvas) {}

    /** A layer that takes touches on its own ([handleEvent]). */
    open fun isTouchable(): Boolean = false

    /**
     * The default handles nothing, so a touchable layer that doesn't override this never takes a
     * tap in onTouch.
     */
    open fun handleEvent(event: TouchEventChunk): Boolean = false

    /** A touch event sent to the layer; true when it used it. */
    open fun onInputEvent(event: TouchEventChunk): Boolean = false

    /** Called after each touch event the layer was sent. */
    open fun onEventDispatched(event: TouchEventChunk) {}

    /**
     * Hook for setBounds, which passes the canvas bounds straight through to it.
     */
    open fun onBoundsChanged(rect: Rect) {}

    open fun onAttachedToUI(stateHandler: StateHandler) {}

    /**
     * Undoes the registerListener done when the settings were added to the layer list. An override
     * should call super, or the handler keeps calling the detached layer.
     */
    open fun onDetachedFromUI(stateHandler: StateHandler) {
        stateHandler.unregisterListener(this)
    }

    override fun setBounds(canvasBounds: Rect) {
        onBoundsChanged(canvasBounds)
    }

    /** A tap hit test: a touchable layer that handles the event takes it. */
    override fun onTouch(touchEvent: TouchEventChunk): Boolean = isTouchable() && handleEvent(touchEvent)

    /**
     * A touchable layer gets the first try through handleEvent. onInputEvent runs only if the
     * layer is not touchable or handleEvent returned false. onEventDispatched always runs last.
     * For example, a non-touchable layer goes through onInputEvent and then onEventDispatched.
     */
    override fun onUpdate(touchEvent: TouchEventChunk) {
        if (!isTouchable() || !handleEvent(touchEvent)) {
            onInputEvent(touchEvent)
        }
        onEventDispatched(touchEvent)
    }

    // The rest of LayerContract, as the layers that do not override them need it.
    override fun isVisible(): Boolean = true

    /**
     * The size is ignored by default.
     */
    override fun setSize(layerWidth: Int, layerHeight: Int) {}

    /** The layer's tool opened: it runs and is drawn again. */
    override fun onStart() {
        stopped = false
        scheduleUpdate()
    }

    /**
     * Redrawing after stopping lets the view drop whatever the running layer drew.
     */
    override fun onStop() {
        stopped = true
        scheduleUpdate()
    }

    /**
     * By default a layer can't be picked in the editor.
     */
    override fun isSelectable(): Boolean = false
}
