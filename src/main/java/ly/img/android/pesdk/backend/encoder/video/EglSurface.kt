/*
 * Sets up EGL for an encoder's input Surface in the constructor: a recordable RGB888 GLES 2
 * config, a context sharing with whatever context is current then, and a window surface on that
 * Surface. The inner Context switches rendering to that surface and can restore the previous
 * binding afterwards, and release tears everything down, the input Surface included. Any EGL
 * failure is thrown as a RuntimeException by checkEglError.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL window surface on an encoder's input [Surface], with a context that shares its textures
 * with the context current while it is made (the GL thread's), so frames rendered there can be
 * drawn into the encoder.
 */
class EglSurface(private val inputSurface: Surface) {

    val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val surface: EGLSurface
    val context: Context

    init {
        val version = IntArray(2)
        // Writes the EGL major and minor version into the two slots of version.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw RuntimeException("unable to initialize EGL14")
        }
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // Only one config is requested; EGL_RECORDABLE_ANDROID asks for one that a video encoder's
        // surface can take.
        EGL14.eglChooseConfig(display, intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        ), 0, configs, 0, configs.size, numConfigs, 0)
        checkEglError("eglChooseConfig")
        val config = configs[0] ?: throw RuntimeException("no recordable EGL config")
        // Shares with the context current on this thread, so the constructor must run where the
        // textures to be encoded live.
        val eglContext = EGL14.eglCreateContext(
            display, config, EGL14.eglGetCurrentContext(),
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        checkEglError("eglCreateContext")
        surface = EGL14.eglCreateWindowSurface(display, config, inputSurface, intArrayOf(EGL14.EGL_NONE), 0)
        checkEglError("eglCreateWindowSurface")
        context = Context(eglContext)
    }

    /** The encoder's context; [makeCurrent] can keep the one that was current to give it back on [releaseCurrent]. */
    inner class Context(val eglContext: EGLContext) {
        /**
         * The binding to restore in releaseCurrent; it stays EGL_NO_CONTEXT and EGL_NO_SURFACE
         * unless makeCurrent kept one.
         */
        private var previousContext: EGLContext = EGL14.EGL_NO_CONTEXT
        private var previousDraw: EGLSurface = EGL14.EGL_NO_SURFACE
        private var previousRead: EGLSurface = EGL14.EGL_NO_SURFACE

        fun makeCurrent(keepPrevious: Boolean) {
            if (keepPrevious) {
                previousContext = EGL14.eglGetCurrentContext()
                previousDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
                previousRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
            }
            EGL14.eglMakeCurrent(display, surface, surface, eglContext)
            checkEglError("eglMakeCurrent")
        }

        fun releaseCurrent() {
            // Without a kept binding this unbinds the thread's context; either way the saved
            // binding is cleared afterwards.
            EGL14.eglMakeCurrent(display, previousDraw, previousRead, previousContext)
            previousContext = EGL14.EGL_NO_CONTEXT
            previousDraw = EGL14.EGL_NO_SURFACE
            previousRead = EGL14.EGL_NO_SURFACE
        }
    }

    fun release() {
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context.eglContext)
        // The input Surface belongs to this object and is released here too.
        inputSurface.release()
    }

    companion object {
        @JvmStatic
        fun checkEglError(msg: String) {
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                throw RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error))
            }
        }
    }
}
