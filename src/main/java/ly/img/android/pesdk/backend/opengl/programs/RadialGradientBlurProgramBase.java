/*
 * Holds nine uniform locations of one GL program as public ints, -1 until something assigns them.
 * The abstract class only declares, initialises and resets them, and every lookup happens
 * elsewhere.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;

/**
 * Holds the 9 uniform locations of the radial gradient blur ({@link RadialGradientBlurProgram}); -1 means not looked up yet.
 */
public abstract class RadialGradientBlurProgramBase extends GlProgram {
    public int firstLocation = -1;
    public int secondLocation = -1;
    public int thirdLocation = -1;
    public int fourthLocation = -1;
    public int fifthLocation = -1;
    public int sixthLocation = -1;
    public int seventhLocation = -1;
    public int eighthLocation = -1;
    public int ninthLocation = -1;

    public RadialGradientBlurProgramBase(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    /**
     * Clears all nine together; a field missed here would keep a location from before the reset.
     */
    @Override
    public void resetHandles() {
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
        sixthLocation = -1;
        seventhLocation = -1;
        eighthLocation = -1;
        ninthLocation = -1;
    }
}
