/*
 * Adds three public int location fields to GlProgram and a final resetHandles that writes -1 to
 * all three; the shaders go unchanged to the parent constructor.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class TripleLocationProgram extends GlProgram {

    public int firstLocation;
    public int secondLocation;
    public int thirdLocation;

    public TripleLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }


    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
    }

}
