/*
 * Builds the fixed EGL config attribute list for an 8-bit RGBA, depth-free, stencil-free,
 * ES2-renderable, recordable surface, and offers a helper to read one attribute of a chosen
 * config. The constructor joins two EGL_NONE-terminated arrays into one.
 */
package ly.img.android.opengl;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The configuration of an EGL instance.
 */

public final class EglConfigSpec {

  final public int redSize = 8;
  final public int greenSize = 8;
  final public int blueSize = 8;
  final public int alphaSize = 8;
  final public int depthSize = 0;

  @NonNull
  public final int[] attributes;

  public EglConfigSpec() {
    int[] before = new int[]{
        EGL10.EGL_RED_SIZE, redSize,
        EGL10.EGL_GREEN_SIZE, greenSize,
        EGL10.EGL_BLUE_SIZE, blueSize,
        EGL10.EGL_ALPHA_SIZE, alphaSize,
        EGL10.EGL_DEPTH_SIZE, depthSize,
        EGL10.EGL_STENCIL_SIZE, 0,
        EGL10.EGL_NONE
    };

    // EGL_OPENGL_ES2_BIT as renderable type and EGL_RECORDABLE_ANDROID (0x3142) enabled
    int[] after = new int[]{
        EGL10.EGL_RENDERABLE_TYPE, 0x0004,
        0x3142, 1,
        EGL10.EGL_NONE
    };

    // The trailing EGL_NONE of the first array is dropped, so the merged list has one terminator,
    // at its end. Example: 13 entries minus 1 gives 12, plus 5 gives 17 ints, ending in the second
    // array's EGL_NONE.
    int beforeLength = before.length - 1;
    attributes = new int[beforeLength + after.length];
    System.arraycopy(before, 0, attributes, 0, beforeLength);
    System.arraycopy(after, 0, attributes, beforeLength, after.length);
  }

  public static int getConfigAttrib(@NonNull EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
    int[] value = new int[1];
    // A one-element array receives the value; when the query fails, 0 is returned in its place.
    return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
  }
}
