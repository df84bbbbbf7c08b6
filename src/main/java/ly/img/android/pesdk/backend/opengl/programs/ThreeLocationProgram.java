/*
 * Three public location fields for a GlProgram subclass; the final resetHandles returns each one
 * to -1, and the constructor only hands both shaders to GlProgram.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class ThreeLocationProgram extends GlProgram {


    public int firstLocation;
    public int secondLocation;
    public int thirdLocation;


    public ThreeLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
    }

}
