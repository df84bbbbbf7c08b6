/*
 * Passes the fixed value 1 to the ProgramBase constructor and adds nothing else.
 */
package ly.img.android.pesdk.backend.opengl.programs;

public final class OneSlotProgram extends ly.img.android.opengl.programs.ProgramBase {
    public OneSlotProgram() {
        super(1);
    }
}
