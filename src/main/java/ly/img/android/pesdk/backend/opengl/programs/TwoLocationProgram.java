/*
 * Two public location fields on a GlProgram; its final resetHandles puts firstLocation and
 * secondLocation back to -1 and does nothing else.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class TwoLocationProgram extends GlProgram {


    public int firstLocation;
    public int secondLocation;


    public TwoLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
    }
}
