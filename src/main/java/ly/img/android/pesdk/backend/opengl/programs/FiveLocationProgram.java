/*
 * Adds five public int location fields to GlProgram, and any code can read or write them. Its
 * final resetHandles sets every one of them to -1, and the constructor just forwards both shaders
 * to GlProgram.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class FiveLocationProgram extends GlProgram {

    public int firstLocation;
    public int secondLocation;
    public int thirdLocation;
    public int fourthLocation;
    public int fifthLocation;


    public FiveLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }


    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
    }
}
