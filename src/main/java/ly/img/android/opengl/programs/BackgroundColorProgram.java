/*
 * Program that sets its background-colour uniform from a packed ARGB colour int, looking up the
 * uniform location on first use.
 */
package ly.img.android.opengl.programs;

import android.graphics.Color;
import android.opengl.GLES20;

public final class BackgroundColorProgram extends ProgramBase {
  public BackgroundColorProgram() {
    super(0);
  }

  public final void setBackgroundColor(int color) {
    // Each channel is scaled to 0..1, so 0xFF808080 gives r = g = b = 128/255 ≈ 0.502 and a = 1.
    float r = (float) Color.red(color) / 255f;
    float g = (float) Color.green(color) / 255f;
    float b = (float) Color.blue(color) / 255f;
    float a = (float) Color.alpha(color) / 255f;

    int mColorHandle = backgroundColorLocation;
    if (mColorHandle == -1) {
      mColorHandle = backgroundColorLocation = getUniform("u_bgColor");
    }
    GLES20.glUniform4f(mColorHandle, r, g, b, a);
  }
}
