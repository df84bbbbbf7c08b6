package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchEventChunk
import kotlin.reflect.KProperty

/**
 * ### GlLayerBase
 *
 * This is the base class for lower level drawn layers.
 */
abstract class GlLayerBase(stateHandler: StateHandler) : LayerBase(stateHandler) {

    /**
     * Used to add GlLayer options, to help save a subclass from declaring stuff again and again.
     */
    inner class SetupInit<T>(initializer: () -> T) {
        /**
         * Kept untyped so the field can hold either the pending initializer or the computed value.
         */
        private val initializer: Any? = initializer
        /**
         * UNSET marks that no value has been stored yet, so a stored null can be told apart from
         * "never set".
         */
        private var value: Any? = UnsetMarker.UNSET

        init {
            // Registers itself on construction; setupInits must already be initialized before any
            // SetupInit property of a subclass is created.
            setupInits.add(this)
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // Built on the first read (on the GL thread that reads it), then kept.
            if (value === UnsetMarker.UNSET) {
                value = (initializer as () -> T)()
            }
            return value as T
        }

        override fun toString(): String {
            return value.toString()
        }
    }

    @Volatile
    private var updatePending = false
    protected var stateChunk = stateModel.getCanvasTransformation()
    /**
     * If a layer is marked as `headless renderer`.
     * This is just a marker to tell a layer, that it will be never added to an view, so there is no need for a GLSurfaceView.
     */
    val isHeadlessRenderer: Boolean by lazy { stateModel.glGroundRef.get() == null }

    /**
     * The canvas transformation taken from the show state is copied into stateChunk and then
     * recycled, so callers must not use it afterwards.
     */
    open fun applyShowState(showState: EditorShowState) {
        val canvasTransformation = showState.getCanvasTransformation()
        stateChunk.set(canvasTransformation)
        canvasTransformation.recycle()
    }

    override fun isReady(): Boolean = true

    /**
     * this is used to specify in a layer tree that this layer can be rendered out of the group tree.
     * If a Layer can be drawn out of the tree it will have this layer two times draw calls
     * on every re-rendering but no full invalidate of all images.
     */
    abstract val isRenderable: Boolean

    /**
     * Coalesces update requests: while one update is in flight, further calls only set
     * updatePending, and the main-thread runnable replays a single update once it runs.
     */
    override fun scheduleUpdate() {
        if (!updateIdle) {
            updatePending = true
            return
        }

        // Cleared before work so a re-entrant call during updateLayer only marks a pending update.
        updateIdle = false
        if (isDirty) {
            updateLayer()
        }
        // The preview is marked dirty even when the layer was not dirty.
        stateModel.dispatchEvent("EditorShowState.PREVIEW_DIRTY", false)
        ThreadUtils.mainHandler.post(updateRunnable)
    }

    @Volatile
    private var updateIdle = true
    private val updateRunnable = object : ThreadUtils.ThreadTask() {
        override fun run() {
            // Idle is restored first so the replayed scheduleUpdate below can proceed instead of
            // re-queueing as pending.
            updateIdle = true
            if (updatePending) {
                updatePending = false
                scheduleUpdate()
            }
        }
    }


    /**
     * Filled by every SetupInit created on this layer, in declaration order.
     */
    val setupInits = ArrayList<SetupInit<*>>()

    /**
     * This will be called if a toch event was dispatched to the editors screen.<br></br>
     * If a TouchEvent is consumed by this Layer, it can return true.
     *
     * @param event the events to dispatch.
     * @return True, if this touch event was consumed by this layer. No other layer will then get this events.
     */
    override fun onInputEvent(event: TouchEventChunk): Boolean {
        // Default never consumes input, so events pass on to other layers.
        return false
    }
    override fun onEventDispatched(event: TouchEventChunk) {
    }

    /**
     * Private sentinel type; no value outside this class can equal UNSET.
     */
    private class UnsetMarker {
        companion object {
            internal val UNSET = UnsetMarker()
        }
    }
}
