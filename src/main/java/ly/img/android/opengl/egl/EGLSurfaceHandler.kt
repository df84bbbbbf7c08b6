/*
 * Holds a weak reference to a texture view and, on detach, destroys the EGL window surface kept in
 * its EglObjects and drops the surface texture.
 */
package ly.img.android.opengl.egl

import android.view.TextureView
import java.lang.ref.WeakReference

/**
 * The EGL window surface of one texture view (ImgLyUITextureView): the view is set when the view
 * is made and cleared when it is finalized; [detach] runs on the view's GL thread when the view
 * leaves the window and destroys the surface made over the view's SurfaceTexture, if any, so the
 * next frame after a re-attach makes a new one.
 */
class EGLSurfaceHandler {
    /**
     * Weak, so the handler never keeps the view alive.
     */
    private var viewRef: WeakReference<TextureView>? = null
    private val eglObjects = EglObjects()

    fun setEglSurface(view: TextureView?) {
        viewRef = if (view != null) WeakReference(view) else null
    }

    fun detach() {
        // Does nothing when no surface exists, so a second detach has no effect.
        val surface = eglObjects.eglSurface ?: return
        eglObjects.egl.eglDestroySurface(eglObjects.eglDisplay, surface)
        eglObjects.eglSurface = null
        eglObjects.surfaceTexture = null
    }
}
