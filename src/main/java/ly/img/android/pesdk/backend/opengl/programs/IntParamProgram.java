/*
 * Passes its int argument unchanged to the ParameterizedProgram constructor.
 */
package ly.img.android.pesdk.backend.opengl.programs;

public final class IntParamProgram extends ly.img.android.opengl.programs.ParameterizedProgram {
    public IntParamProgram(int value) {
        super(value);
    }
}
