/*
 * Groups the EGL handles, config spec, viewport and SurfaceTexture of one context and surface in
 * public mutable fields. The no-argument constructor sets none of them, so every field starts null
 * until callers assign it.
 */
package ly.img.android.opengl.egl;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import ly.img.android.opengl.EglConfigSpec;
import ly.img.android.opengl.canvas.GlViewport;

/**
 * EglObjects is a container for the EGL objects of a context and surface.
 */

public final class EglObjects {
   public EglConfigSpec configSpec;
   public SurfaceTexture surfaceTexture;
   public EGLSurface eglSurface;
   public GlViewport viewport;
   public EGL10 egl;
   public EGLDisplay eglDisplay;
   public EGLConfig eglConfig;
   public EGLContext eglContext;

    public EglObjects() {
    }
}
