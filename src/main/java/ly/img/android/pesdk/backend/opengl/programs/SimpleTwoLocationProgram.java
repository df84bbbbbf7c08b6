/*
 * A final form of TwoLocationProgram that hands its shaders to the parent unchanged and adds
 * nothing.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

public final class SimpleTwoLocationProgram extends TwoLocationProgram {


    public SimpleTwoLocationProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }
}
