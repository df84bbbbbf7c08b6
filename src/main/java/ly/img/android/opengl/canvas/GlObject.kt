/*
 * Keeps a process-wide, weakly held registry of GL-owning objects and drives their context
 * lifecycle. Each object registers itself on construction. A GL thread calls attachGlThread once
 * its context is current, so every object rebuilds through onRebound, and it calls detachGlThread
 * so every object drops its names through onRelease. The attached target, and for a GlThread its
 * post function, are kept in companion fields, which runOnGlThread uses to move work onto that
 * thread. releaseGlContextAndForget lets one object leave the registry early.
 */
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import java.lang.ref.WeakReference
import ly.img.android.opengl.EglContextListener
import ly.img.android.opengl.GlRenderTarget
import ly.img.android.opengl.egl.GlThread

/**
 * Base of everything that owns OpenGL names (programs, textures, buffers). The names belong to one
 * EGL context: when the context goes away every living object is told to release them
 * ([onRelease]), and when a new context is attached they are told to build again ([onRebound]).
 */
abstract class GlObject {

    /** The GL objects living in one context, held weakly so a dropped object is just forgotten. */
    class GlObjectState {
        /**
         * Weak references let collected objects fall out of the registry, and dead entries are
         * pruned on every add and remove.
         */
        private val objects = ArrayList<WeakReference<GlObject>>()

        @Synchronized
        fun add(obj: GlObject) {
            objects.removeAll { it.get() == null }
            objects.add(WeakReference(obj))
        }

        @Synchronized
        fun remove(obj: GlObject) {
            objects.removeAll { it.get() == null || it.get() === obj }
        }

        @Synchronized
        fun snapshot(): List<GlObject> = objects.mapNotNull { it.get() }
    }

    /** A listener bound to the GL context of a render target. */
    interface GlObjectBinding : EglContextListener

    init {
        globalState.add(this)
    }

    /** Called on the GL thread once a new context is current, after the old names were dropped. */
    open fun onRebound() {}

    /** Called on the GL thread: delete the GL names this object holds; they are rebuilt on use. */
    open fun onRelease() {}

    fun reboundGlContext(target: GlRenderTarget) {
        onRebound()
    }

    fun releaseGlContext() {
        onRelease()
    }

    /** Releases the GL names now and forgets this object. */
    open fun releaseGlContextAndForget() {
        globalState.remove(this)
        onRelease()
    }

    companion object {
        private val globalState = GlObjectState()

        @Volatile
        private var glTarget: GlRenderTarget? = null

        @Volatile
        private var glRunner: ((Runnable) -> Unit)? = null

        /** The render target whose context is current, if a GL thread is attached. */
        @JvmStatic
        val currentTarget: GlRenderTarget?
            get() = glTarget

        /** A GL thread announces its context: every living object is rebound to it. */
        @JvmStatic
        fun attachGlThread(target: GlRenderTarget) {
            glTarget = target
            // Only a GlThread supplies a runner; any other target keeps the previous runner.
            if (target is GlThread) glRunner = { target.post(it) }
            globalState.snapshot().forEach { it.reboundGlContext(target) }
        }

        /** A GL thread's context ends: every living object releases its names. */
        @JvmStatic
        fun detachGlThread(target: GlRenderTarget, isFinal: Boolean) {
            // A detach from a target other than the attached one is ignored. A detach that is not
            // final releases the names but keeps the target and runner for a later attach.
            if (glTarget === target) {
                globalState.snapshot().forEach { it.releaseGlContext() }
                if (isFinal) {
                    glTarget = null
                    glRunner = null
                }
            }
        }

        /** Runs the runnable on the attached GL thread, or here when no GL thread is attached. */
        @JvmStatic
        fun runOnGlThread(runnable: Runnable) {
            val runner = glRunner
            if (runner != null) runner(runnable) else runnable.run()
        }

        /** Deletes a vertex buffer object name. */
        @JvmStatic
        fun deleteVBO(handle: Int) {
            // 0 is never a generated buffer name, so it is skipped.
            if (handle != 0) {
                GLES20.glDeleteBuffers(1, intArrayOf(handle), 0)
            }
        }
    }
}
