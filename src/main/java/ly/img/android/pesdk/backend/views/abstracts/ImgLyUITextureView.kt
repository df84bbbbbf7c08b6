/*
 * TextureView base for the canvas that owns a StateHandler, an EGL surface handler bound to itself
 * and a GL thread obtained on demand, onto which it posts the subclass's prepareFrame. Attaching
 * schedules a render and registers the view with the state handler. Detaching unregisters it and
 * posts the EGL detach onto the GL thread. While drawing is true, further render requests only set
 * redrawPending instead of posting again.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.reflect.KProperty

import ly.img.android.opengl.egl.EGLSurfaceHandler
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * TextureView class for the showing the PESDK canvas that handle all the creation and activation part of the view.
 *
 */
abstract class ImgLyUITextureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : TextureView(context, attrs), StateHandlerProvider {

    private val eglHandler = EGLSurfaceHandler().apply {
        setEglSurface(this@ImgLyUITextureView)
    }

    /**
     * Layout-editor previews build a standalone handler with a default settings list; otherwise
     * one must be found in the view's context, and its absence fails construction with a
     * RuntimeException.
     */
    private val handler: StateHandler = if (isInEditMode) {
        StateHandler(context, PhotoEditorSettingsList())
    } else {
        try {
            StateHandler.findInViewContext(context)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            throw RuntimeException("This view need an ImgLyActivity")
        }
    }

    override fun getStateHandler(): StateHandler = handler

    /**
     * Captured once as a property, so every post reuses this single reference.
     */
    private val renderTask = this::prepareFrame

    /**
     * Initialized after handler because it is declared later; moving it above handler would call
     * getStateHandler before handler is set.
     */
    protected var showState: EditorShowState =
            stateHandler.getStateModel(EditorShowState::class.java) as EditorShowState

    var attached: Boolean = false

    protected var uiDensity = resources.displayMetrics.density

    private var thread: GlThread? = null

    var workerReady: Boolean = true
    var workerDirty: Boolean = true

    @JvmField
    val drawing = AtomicBoolean(false)
    @JvmField
    val redrawPending = AtomicBoolean(false)
    /**
     * Keeps track of the SetupInit properties created for this view.
     */
    private val lazyProperties = ArrayList<SetupInit<*>>()

    abstract fun isReady(): Boolean
    protected abstract fun prepareFrame()

    private object UninitializedMarker

    @Suppress("UNCHECKED_CAST")
    inner class SetupInit<out T>(private val initializer: () -> T) {
        private var value: Any? = UninitializedMarker

        init {
            // Each instance adds itself to lazyProperties when constructed, so the view keeps a
            // list of every SetupInit it created.
            lazyProperties += this
        }

        operator fun getValue(thisObj: Any?, property: KProperty<*>): T = value as T

        override fun toString(): String = (value as T).toString()
    }

    /**
     * The cached thread is reused only while alive; otherwise a new one is obtained and
     * workerReady and workerDirty are reset to true.
     */
    private fun getThread(): GlThread {
        var thread = thread
        if (thread?.isAlive != true) {
            thread = null
        }

        if (thread == null) {
            workerReady = true
            workerDirty = true
            thread = ThreadUtils.obtainThread()
            this.thread = thread
        }

        return thread
    }

    /**
     * Drops the EGL handler's reference to this view when the object is finalized.
     */
    protected fun finalize() {
        eglHandler.setEglSurface(null)
    }

    /**
     * Request the OpenGL GL-Thread to render; if a render is already scheduled, mark a redraw as pending.
     */
    fun scheduleRender() {
        // Example: the first call flips drawing from false to true and posts renderTask; a second
        // call before drawing is cleared fails the compare-and-set and only sets redrawPending.
        if (drawing.compareAndSet(false, true)) {
            getThread().post(renderTask)
        } else {
            redrawPending.set(true)
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        scheduleRender()

        attached = true

        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        attached = false

        stateHandler.unregister(this)

        // If the earlier thread has died, getThread starts a new one before the detach is posted.
        getThread().post {
            eglHandler.detach()
        }
    }

    companion object {
        @Suppress("unused")
        const val DEFAULT_FLAGS = 0
    }

}
