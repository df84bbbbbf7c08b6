/*
 * Contract for a render target that reports EGL readiness, exposes its EGLContext and object
 * state, and attaches, applies or removes GlObject instances and their bindings.
 */
package ly.img.android.opengl;

import javax.microedition.khronos.egl.EGLContext;

import ly.img.android.opengl.canvas.GlObject;

import org.jetbrains.annotations.NotNull;

public interface GlRenderTarget {

  boolean isEglReady();

  void attachObject(@NotNull GlObject object);

  void applyObject(@NotNull GlObject object, boolean isLast);

  @NotNull
  GlObject.GlObjectState getObjectState();

  void removeObject(@NotNull GlObject.GlObjectBinding binding);

  @NotNull
  EGLContext getEglContext();

}
