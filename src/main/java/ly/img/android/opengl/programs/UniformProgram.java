/*
 * Base for programs with one uniform location, which resetHandles sets to -1 so that subclasses
 * look it up again.
 */
package ly.img.android.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class UniformProgram extends GlProgram {
  public int uniformLocation;

  public UniformProgram(ShaderSource vs, FragmentShader fs) {
      super(vs, fs);
   }

    @Override
    public final void resetHandles() {
        uniformLocation = -1;
    }
}
