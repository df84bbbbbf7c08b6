/*
 * Runs a dedicated thread that owns one offscreen OpenGL ES 2 context, built on an EGL window
 * surface backed by a 100x100 SurfaceTexture. Other threads hand it work through three queues:
 * GlObject instances to release, GlObject instances to rebind, and Runnable tasks. Each loop pass
 * builds the context if needed, drains the release and rebind queues, runs at most one task under
 * the shared glThreadLock, then waits until woken or for up to one second. Setting recreatePending
 * makes the next pass tear down and rebuild the context, and when the loop ends the EGL objects
 * are destroyed and the thread's EGL state is released.
 */
package ly.img.android.opengl.egl

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.os.Process
import android.os.SystemClock
import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import kotlin.concurrent.withLock
import ly.img.android.opengl.EglConfigSpec
import ly.img.android.opengl.EglErrorFormatter
import ly.img.android.opengl.EglContextListener
import ly.img.android.opengl.GlRenderTarget
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.pesdk.utils.CallbackList
import ly.img.android.pesdk.utils.DebugLog
import ly.img.android.pesdk.utils.SpeedDeque
import ly.img.android.pesdk.utils.TerminableThread
import ly.img.android.pesdk.utils.ThreadSafeFlags
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The main GLThread
 * This Thread will create a openGL context
 *
 * Threads can register here and will receive then a notification if the Context was created
 * but only on within the GL Thread
 *
 *
 * This Thread is only ready if the Thread is not active. Means if active turns false the Context was disposed
 *
 */
class GlThread @JvmOverloads constructor(index: Int = 0) : TerminableThread(name = "GLThread-" + SystemClock.elapsedRealtime()),
    GlRenderTarget {

    private val objectState = GlObject.GlObjectState() // State of this Context
    /**
     * Tasks from post and runOnGlThread; the loop takes at most one per pass, under queueLock.
     */
    private val post = SpeedDeque<Runnable>()
    /**
     * Objects whose GL resources must be freed on this thread; filled by applyObject and drained
     * by releaseQueued.
     */
    private val releaseQueue = SpeedDeque<GlObject>()
    /**
     * Objects waiting to be rebound to this thread's context; drained after the release queue on
     * every pass.
     */
    private val reboundQueue = SpeedDeque<GlObject>()
    /**
     * Fair lock shared by wake and the task pull in the run loop, so a wake cannot fall between
     * finding the task queue empty and marking the loop dirty.
     */
    private val queueLock = ReentrantLock(true)
    private val callbacks = CallbackList<EglContextListener>()
    private val callbackLock = ReentrantLock()
    /**
     * True only once the run loop has finished building display, context and surface; releaseEgl
     * does nothing while it is false and resets it after teardown.
     */
    private var initialized = false
    private val eglContextHelper = EglObjects().also {
        // The SurfaceTexture serves as the native window for the EGL window surface created in the
        // run loop.
        it.surfaceTexture = SurfaceTexture(0)
        // No surface until the run loop makes one (EGL10 is first touched there, on the GL thread).
        it.eglSurface = null
        it.viewport = GlViewport()
        it.configSpec = EglConfigSpec()
    }
    /**
     * When set, the next loop pass calls releaseEgl(false) and then rebuilds the context in that
     * same pass, because releaseEgl clears initialized.
     */
    var recreatePending = false


    /**
     * Returns whatever context the helper holds; releaseEgl sets it to null after destroying it.
     */
    override fun getEglContext(): EGLContext = eglContextHelper.eglContext

    /**
     * Attaches a [GlObject]
     * so this object callbacks in this GLThread
     */
    override fun attachObject(obj: GlObject) {
        // Queued rather than rebound here, so reboundGlContext runs on this thread at the next
        // loop pass.
        reboundQueue.post(obj)
        wake()
    }

    override fun isEglReady(): Boolean = !active

    override fun applyObject(obj: GlObject, blocking: Boolean) {
        // Blocking mode spins without sleeping until the GL thread has emptied the whole release
        // queue, not only this object, or isEglReady reports true.
        if (blocking) {
            releaseQueue.post(obj)
            // Wait until this one is detached.
            while (!isEglReady() && releaseQueue.first != null);
        } else {
            releaseQueue.post(obj)
        }

        wake()
    }

    override fun getObjectState(): GlObject.GlObjectState {
        return objectState
    }


    /**
     * Removes a callback
     */
    override fun removeObject(callback: GlObject.GlObjectBinding) {
        // Runs under callbackLock so it cannot interleave with releaseEgl walking or clearing the
        // list.
        callbackLock.withLock {
            callbacks.removeItem(item = callback, recycle = false)
        }
    }

    override fun finalize() {
        // Marks the thread inactive and wakes it so it is not left waiting.
        active = false
        wake()
    }

    override fun wake() {
        // Takes queueLock so the wake is ordered against the run loop's check for an empty task
        // queue.
        queueLock.withLock {
            super.wake()
        }
    }

    override fun runLoop(loop: ThreadSafeFlags) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO)
        initialized = false // In initialization order, it should be false in the beginning
        while (loop.active) {
            /** Create EGL Context and Render Surfaces  */
            if (recreatePending) {
                // Tear down the old context while keeping listeners, so the block below rebuilds
                // it in this same pass.
                releaseEgl(false)
                recreatePending = false
            }

            // Setup order is display, initialize, config, context, surface, make current; any
            // failure throws out of the loop before initialized is set.
            if (!initialized) {
                val helper = eglContextHelper
                val surfaceTexture = helper.surfaceTexture
                helper.egl = EGLContext.getEGL() as EGL10
                val display = helper.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                helper.eglDisplay = display
                if (display === EGL10.EGL_NO_DISPLAY) {
                    throw RuntimeException("eglGetDisplay failed")
                }
                if (!helper.egl.eglInitialize(display, IntArray(2))) {
                    throw RuntimeException("eglInitialize failed")
                }

                val egl = helper.egl
                val eglDisplay = helper.eglDisplay
                val configSpec = helper.configSpec
                val configCountHolder = IntArray(1)
                // The first call passes a null array only to learn how many configs match; the
                // second fills an array of that size.
                if (!egl.eglChooseConfig(eglDisplay, configSpec.attributes, null, 0, configCountHolder)) {
                    throw IllegalArgumentException("eglChooseConfig failed")
                }
                val configCount = configCountHolder[0]
                if (configCount <= 0) {
                    throw IllegalArgumentException("No configs match configSpec")
                }
                val configs = arrayOfNulls<EGLConfig>(configCount)
                if (!egl.eglChooseConfig(eglDisplay, configSpec.attributes, configs, configCount, configCountHolder)) {
                    throw IllegalArgumentException("eglChooseConfig#2 failed")
                }

                var config: EGLConfig? = null
                var matched = false
                // Takes the first candidate whose depth is at least the spec's and whose red,
                // green, blue and alpha sizes equal the spec's exactly; with a spec of 8/8/8/8 and
                // depth 16, a candidate of 8/8/8/8 with depth 24 is taken, while one of 5/6/5/0 is
                // skipped.
                for (candidate in configs) {
                    val depthSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_DEPTH_SIZE)
                    val stencilSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_STENCIL_SIZE)
                    if (depthSize >= configSpec.depthSize && stencilSize >= 0) {
                        val redSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_RED_SIZE)
                        val greenSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_GREEN_SIZE)
                        val blueSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_BLUE_SIZE)
                        val alphaSize = EglConfigSpec.getConfigAttrib(egl, eglDisplay, candidate, EGL10.EGL_ALPHA_SIZE)
                        if (redSize == configSpec.redSize && greenSize == configSpec.greenSize && blueSize == configSpec.blueSize && alphaSize == configSpec.alphaSize) {
                            config = candidate
                            matched = true
                            break
                        }
                    }
                }
                // matched and config are set together, so an unmatched search is logged and then
                // throws below.
                if (!matched) {
                    SentryLogcatAdapter.e("EGL", "config is null")
                }
                if (config == null) {
                    throw IllegalArgumentException("No config chosen")
                }
                helper.eglConfig = config

                // OpenGL ES 2 context
                val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
                helper.eglContext = helper.egl.eglCreateContext(helper.eglDisplay, config, EGL10.EGL_NO_CONTEXT, contextAttributes)

                try {
                    // Any exception while preparing the SurfaceTexture is ignored so surface
                    // creation still goes ahead; the 100x100 buffer matches the viewport size set
                    // below.
                    surfaceTexture.detachFromGLContext()
                    surfaceTexture.setDefaultBufferSize(100, 100)
                } catch (ignored: Exception) {
                }

                val surface = helper.egl.eglCreateWindowSurface(helper.eglDisplay, helper.eglConfig, surfaceTexture, null)
                helper.eglSurface = surface
                // Binds the context to this thread; the queued releases, rebinds and tasks later
                // in each pass run with it current.
                helper.egl.eglMakeCurrent(helper.eglDisplay, surface, surface, helper.eglContext)

                val createdContext = helper.eglContext
                // On failure the helper's context is cleared and the EGL error code is formatted
                // into the exception.
                if (createdContext == null || createdContext === EGL10.EGL_NO_CONTEXT) {
                    helper.eglContext = null
                    throw RuntimeException("createContext failed: " + EglErrorFormatter.getErrorString(helper.egl.eglGetError()))
                }

                helper.viewport.also { viewport ->
                    viewport.setSize(100, 100)
                    viewport.enable(true)
                }

                // Registers this thread with GlObject, and only then marks setup complete.
                GlObject.attachGlThread(this)
                initialized = true
            }
            /** release detached or disposed [GlObject] objects.  */
            releaseQueued()
            /** Rebound objects, after is created  */
            while (true) (reboundQueue.pullFirst() ?: break).let {
                it.reboundGlContext(this@GlThread)
            }

            /** run runnables objects.  */
            val pop = queueLock.withLock {
                // An empty queue while the loop is active marks it dirty, which the waitIfDirty
                // call below checks.
                post.pullFirst().also {
                    if (it == null && loop.active) {
                        loop.makeDirty()
                    }
                }
            }

            pop?.let {
                // One task per pass, run under the companion glThreadLock, so it is serialized
                // with work on every other GlThread guarded by the same lock.
                glThreadLock.withLock {
                    it.run()
                }
            }

            /** wait for wake up.
             *  Note: that can take a while.
             */
            if (loop.active) {
                // Bounded to 1000 ms, so the queues are checked again even if no wake arrives.
                loop.waitIfDirty(1_000)
            }
        }
        // thread destroy here
        releaseEgl(true)
        // After the final teardown, releases this thread's EGL state.
        EGL14.eglReleaseThread()
    }

    private fun releaseQueued() {
        // Drains until pullFirst returns null, calling releaseGlContext on each object on this
        // thread.
        while (true) (releaseQueue.pullFirst() ?: break).let {
            it.releaseGlContext()
        }
    }

    /**
     * Adds a runnable to run later on this thread
     */
    fun post(r: Runnable) {
        // Enqueue before waking so the woken loop can find the task.
        post.post(r)
        wake()
    }

    private fun releaseEgl(isFinal: Boolean) {

        // Skipped entirely when nothing was set up, so a second call or a call before setup does
        // nothing.
        if (initialized) {
            // Listeners are walked under callbackLock and given the current context; they are kept
            // across a recreate and cleared only on the final release.
            callbackLock.withLock {
                callbacks.also { list ->
                    if (list.isNotEmpty) {
                        for (callback in list) {
                            callback.onContextCreated(getEglContext())
                        }
                    }
                    if (isFinal) {
                        list.clear()
                    }
                }
            }

            // Detach from GlObject and drain the release queue while the context is still current,
            // before surface and context are destroyed below.
            GlObject.detachGlThread(this, isFinal)
            releaseQueued()

            val helper = eglContextHelper
            val surface = helper.eglSurface
            if (surface != null) {
                helper.egl.eglDestroySurface(helper.eglDisplay, surface)
                helper.eglSurface = null
            }
            val context = helper.eglContext
            if (context != null) {
                val egl = helper.egl
                val eglDisplay = helper.eglDisplay
                // A failed destroy is logged and throws with the EGL error code.
                if (!egl.eglDestroyContext(eglDisplay, context)) {
                    SentryLogcatAdapter.e("DefaultContextFactory", "display:$eglDisplay context: $context")
                    throw RuntimeException("eglDestroyContext" + egl.eglGetError())
                }
                FS.log_i("DefaultContextFactory", "display:$eglDisplay context: $context was destroyed as intended.")
                helper.eglContext = null
            }
            // Surface, context and display are destroyed in that order and each field nulled, so
            // the next setup starts from scratch.
            val display = helper.eglDisplay
            if (display != null) {
                helper.egl.eglTerminate(display)
                helper.eglDisplay = null
            }

            initialized = false

        }
    }

    fun <T : Any?> runOnGlThread(block: () -> T): T? {
        // On this thread the block runs inline; posting it and waiting would block the very loop
        // that must run it.
        if (Thread.currentThread() == this) {
            return block()
        } else {
            return ThreadUtils.ResultHolder<T>().let { resultHolder ->
                resultHolder.finishFuture.setSignaled(false)
                post(
                    Runnable {
                        resultHolder.value = block()
                        resultHolder.finishFuture.setSignaled(true)
                    }
                )

                // Waits at most 2000 ms; if the block has not finished by then, the holder's
                // current value is returned and the task still runs later.
                resultHolder.finishFuture.getSignalOrTimeout(2000)

                // The value is cleared after being read so the holder does not keep the result.
                resultHolder.value.also {
                    resultHolder.value = null
                }
            }
        }
    }


    companion object {
        /**
         * This companion [glThreadLock] will create a monitor lock between all created [GlThread].
         *
         * It is the main lock
         *
         * All Gl operations should be guarded by this [glThreadLock] monitor
         * to prevent any dirty OpenGL state
         * @see [Lock.withLock]
         */
        val glThreadLock = ReentrantLock( /* Important */true)
    }
}
