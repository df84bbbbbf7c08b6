/*
 * Builds the color-matrix program from inline vertex and fragment sources. The vertex stage copies
 * position and texture coordinates through, and the fragment stage does the per-pixel work. The
 * sampler type of u_image is written as #INPUT_TYPE, not as a GLSL type, so the fragment source
 * has to be rewritten before it can compile.
 */
package ly.img.android.pesdk.backend.programs;

import ly.img.android.opengl.canvas.i;

import org.jetbrains.annotations.NotNull;

/**
 * Draws a texture through a 4x4 color matrix and a color offset, undoing and
 * reapplying premultiplied alpha around the matrix.
 */
public final class b extends a {

    /** Values of the 4x4 color matrix. */
    @NotNull
    public final float[] u;

    /**
     * color * u_colorMatrix treats the color as a row vector. For example, the premultiplied pixel
     * (0.25, 0.25, 0.25, 0.5) becomes (0.5, 0.5, 0.5, 0.5) after the divide. It is then
     * transformed, offset and clamped to 0..1, and finally its rgb is scaled by the new alpha.
     */
    public b() {
        super(new i("attribute vec4 a_position;\n" +
                        "attribute vec4 a_texCoord;\n" +
                        "attribute vec4 a_backgroundTexCoord;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = a_position;\n" +
                        "    v_texCoord = a_texCoord.xy;\n" +
                        "    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n" +
                        "}"),
                new ly.img.android.opengl.canvas.c("precision mediump float;\n" +
                        "\n" +
                        "uniform mediump #INPUT_TYPE u_image;\n" +
                        "uniform mat4 u_colorMatrix;\n" +
                        "uniform vec4 u_colorOffset;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                        "\n" +
                        "    color.rgb /= color.a; // Undo premultiply alpha\n" +
                        "\n" +
                        "    // Apply Color Matrix\n" +
                        "    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb *= color.a; // Do premultiply alpha\n" +
                        "\n" +
                        "    gl_FragColor = color;\n" +
                        "}"));
        // -1 is what glGetUniformLocation returns for a missing uniform, and it is the same value
        // that j() in a resets these fields to.
        r = -1;
        s = -1;
        t = -1;
        // Sixteen floats, one for each entry of a 4x4 matrix. Java zero-fills the array at
        // creation.
        u = new float[16];
    }

}
