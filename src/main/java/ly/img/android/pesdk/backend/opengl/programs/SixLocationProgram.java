/*
 * Adds six public int location fields to GlProgram. resetHandles is final and sets all six to -1,
 * so a subclass can neither skip nor extend that reset. The constructor only forwards the vertex
 * and fragment shaders.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class SixLocationProgram extends GlProgram {


    public int firstLocation;
    public int secondLocation;
    public int thirdLocation;
    public int fourthLocation;
    public int fifthLocation;
    public int sixthLocation;

    public SixLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
        sixthLocation = -1;
    }
}
