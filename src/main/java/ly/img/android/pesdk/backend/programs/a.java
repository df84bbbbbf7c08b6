package ly.img.android.pesdk.backend.programs;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.i;

/**
 * Base program holding three uniform locations; {@link #j()} resets them to -1.
 */
public abstract class a extends GlProgram {
    public int r;
    public int s;
    public int t;


    public a(i vertexShader, ly.img.android.opengl.canvas.c fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Resets all three locations to -1, the same value the constructor gives them.
     */
    @Override
    public final void j() {
        r = -1;
        s = -1;
        t = -1;
    }
}
