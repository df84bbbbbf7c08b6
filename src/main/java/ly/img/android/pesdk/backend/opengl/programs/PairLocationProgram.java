/*
 * Gives a GlProgram two public uniform location fields; resetHandles is final and sets both to -1,
 * so every subclass keeps this reset unchanged.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

public abstract class PairLocationProgram extends GlProgram {


    public int firstLocation;
    public int secondLocation;


    public PairLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    @Override
    public final void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
    }
}
