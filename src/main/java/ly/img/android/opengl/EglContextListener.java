/*
 * Callback interface that receives the EGLContext once a context has been created.
 */
package ly.img.android.opengl;

import javax.microedition.khronos.egl.EGLContext;

import org.jetbrains.annotations.NotNull;

public interface EglContextListener {

  void onContextCreated(@NotNull EGLContext context);
}
