package ly.img.android.opengl.egl

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.EditorPreview

/**
 * Surface view of the editor preview: bound to the [StateHandler] of its screen while attached to
 * the window, it renders on the GL thread ([GlObject.runOnGlThread]) whenever a redraw is
 * requested; the first render builds the operator chain ([createRoxOperator]).
 */
abstract class GLSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), EditorPreview {

    lateinit var stateHandler: StateHandler

    /** Screen density of the ui. */
    var uiDensity = 1f

    /** True while the view is bound to a state handler. */
    var bound = false
        private set

    /** Cleared by the show state's calls when its state was applied (see RenderingCallback). */
    @JvmField
    var stateFlag = true

    /** True from the editor's EditorShowState.RESUME to its PAUSE (set by the ground's show-state calls). */
    @JvmField
    var attached = false

    /** Lets the view render while it is not shown (an export running on it). */
    open var allowBackgroundRender = false

    private var operatorReady = false

    private val renderTask = Runnable {
        if (bound || allowBackgroundRender) {
            if (!operatorReady) {
                operatorReady = createRoxOperator()
            }
            if (operatorReady) {
                renderGl()
            }
        }
    }

    override fun getShowState(): EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)

    /** Builds the operator chain; false while the view or the image has no size yet. */
    abstract fun createRoxOperator(): Boolean

    /** Renders one frame, on the GL thread. */
    abstract fun renderGl()

    open fun attachStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
        bound = true
        stateHandler.register(this)
    }

    open fun detachStateHandler(stateHandler: StateHandler) {
        bound = false
        operatorReady = false
        stateHandler.unregister(this)
    }

    /** Asks the GL thread for a new frame; [force] also redraws the ui overlay. */
    open fun requestRedraw(force: Boolean) {
        GlObject.runOnGlThread(renderTask)
        if (force) {
            postInvalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachStateHandler(StateHandler.findInViewContext(context))
    }

    override fun onDetachedFromWindow() {
        detachStateHandler(stateHandler)
        super.onDetachedFromWindow()
    }
}
