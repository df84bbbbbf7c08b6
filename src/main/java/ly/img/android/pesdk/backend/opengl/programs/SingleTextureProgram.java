/*
 * Passes the fixed value 1 to the TextureProgramBase constructor and adds nothing else.
 */
package ly.img.android.pesdk.backend.opengl.programs;

public final class SingleTextureProgram extends ly.img.android.opengl.programs.TextureProgramBase {

    public SingleTextureProgram() {
        super(1);
    }
}
