/*
 * Passes the fixed value 2 to the ProgramBase constructor and adds nothing else.
 */
package ly.img.android.pesdk.backend.opengl.programs;

public final  class TwoSlotProgram extends ly.img.android.opengl.programs.ProgramBase {
    public TwoSlotProgram() {
        super(2);
    }
}
