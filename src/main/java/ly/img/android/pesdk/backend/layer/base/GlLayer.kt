package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2

/**
 * ### GlLayer
 *
 * This is the base class for lower level drawn layers.
 */
abstract class GlLayer(stateHandler: StateHandler) : GlLayerBase(stateHandler) {

    /**
     * can this instance be used from multiple sources?
     * @return if you can use this instance with multiple textures .
     */
    open val isCacheable: Boolean
        get() = true

    /**
     * internally used to rebound a layer to an OpenGL Item single thread.
     */
    var delegate: ReboundRefreshGlObject? = null
    @JvmField
    protected var isVisible: Boolean = true
    @JvmField
    protected var isInteractive: Boolean = true

    open fun onDetach() {
    }

    open fun onRelease() {}

    /**
     * When the layer should render, to anything
     *
     * @param request
     */
    abstract fun render(request: Request2)

    /**
     * Resume and pause both schedule an update so the change in isResumed takes effect in the
     * output.
     */
    override fun onResume() {
        isResumed = true
        // force re-render
        scheduleUpdate()
    }

    override fun onPause() {
        isResumed = false
        // force re-render
        scheduleUpdate()
    }

    fun finalize() {
    }

}
