/*
 * Draws an image through a colour matrix, an optional alpha mask and a striped fill for anything
 * outside the background area. The vertex shader passes both texture coordinates through. The
 * fragment shader undoes premultiplied alpha, applies u_colorMatrix plus u_colorOffset clamped to
 * 0..1, and premultiplies again. It then scales by the mask alpha when u_applyMask is 1, and swaps
 * any pixel whose background coordinate leaves 0..1 on either axis for the stripe colour or for
 * transparency. Each setter resolves its uniform location by name on first use and caches it, and
 * like any glUniform call it writes to the program currently in use.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.graphics.ColorMatrix;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

import ly.img.android.opengl.textures.GlTexture;

import org.jetbrains.annotations.NotNull;

public final class ColorMatrixMaskProgram extends ColorMatrixMaskProgramBase {

    public ColorMatrixMaskProgram() {
        super(
                new ShaderSource(
                        "" +
                                "attribute vec4 a_position;\n" +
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
                                "}"
                )
                ,
                new FragmentShader("" +
                        "precision mediump float;\n" +
                        "\n" +
                        "uniform mediump #INPUT_TYPE u_image;\n" +
                        "uniform sampler2D u_maskTexture;\n" +
                        "uniform int u_applyMask;\n" +
                        "\n" +
                        "uniform mat4 u_colorMatrix;\n" +
                        "uniform vec4 u_colorOffset;\n" +
                        "\n" +
                        "uniform vec4 u_outsideLineColor;\n" +
                        "uniform vec4 u_outsideRangeRect; //(left, top, width, height)\n" +
                        "uniform float u_outsideLineAspect;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "varying vec2 v_backgroundTexCoord;\n" +
                        "\n" +
                        "const float lineCount   = 50.0;\n" +
                        "const float lineWeight  = 1.5;\n" +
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
                        "    // Apply mask\n" +
                        "    if (u_applyMask == 1) {\n" +
                        "        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n" +
                        "        color = color.rgba * maskColor.a;\n" +
                        "    }\n" +
                        "\n" +
                        "    // Calculate outside stripes\n" +
                        "    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n" +
                        "    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n" +
                        "\n" +
                        "    // Check if outside\n" +
                        "    gl_FragColor = mix(\n" +
                        "        color,\n" +
                        "        mix(\n" +
                        "          vec4(0.,0.,0., 0.),\n" +
                        "          clamp(u_outsideLineColor.xyzw * color.a, 0.0, 1.0),\n" +
                        "          float(vis)\n" +
                        "        ),\n" +
                        "        float(\n" +
                        "            v_backgroundTexCoord.x < 0.0 || // Left\n" +
                        "            v_backgroundTexCoord.y < 0.0 || // Top\n" +
                        "            v_backgroundTexCoord.x > 1.0 || // Right\n" +
                        "            v_backgroundTexCoord.y > 1.0    // Bottom\n" +
                        "        )\n" +
                        "    );\n" +
                        "\n" +
                        "}")
        );
        // All eight inherited location fields start at -1, so location() resolves each one by name
        // on the first setter call.
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
        sixthLocation = -1;
        seventhLocation = -1;
        eighthLocation = -1;
    }

    /**
     * Reused by every setColorMatrix call rather than allocated each time.
     */
    @NotNull
    public final float[] matrixBuffer = new float[16];

    private boolean blendEnabled = false;
    private float outsideLineAspect = 1f;

    /**
     * Returns a cached location as it is, and only asks getUniformLocation while the cache still
     * holds -1.
     */
    private int location(int location, String name) {
        return location == -1 ? getUniformLocation(name) : location;
    }

    /** Whether the sticker is blended (premultiplied alpha) over what is drawn already. */
    public final void setBlendEnabled(boolean enabled) {
        blendEnabled = enabled;
    }

    /** The sticker image, on texture unit 0; turns blending on or off as set. */
    public final void setImage(GlTexture texture) {
        // Blend state is applied here and not in setBlendEnabled, so setBlendEnabled must come
        // first to affect this draw; ONE, ONE_MINUS_SRC_ALPHA suits the premultiplied colour the
        // shader writes.
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        firstLocation = location(firstLocation, "u_image");
        texture.bindTexture(firstLocation, GLES20.GL_TEXTURE0);
    }

    /** The location of `u_maskTexture`, the background removal mask. */
    public final int getMaskTextureLocation() {
        // Only resolves the location; nothing here binds a texture to it or picks a texture unit.
        secondLocation = location(secondLocation, "u_maskTexture");
        return secondLocation;
    }

    public final void setApplyMask(boolean applyMask) {
        thirdLocation = location(thirdLocation, "u_applyMask");
        // The shader tests u_applyMask == 1, so false sends 0 and leaves the colour unmasked; when
        // it is on, all four channels are multiplied by the mask's clamped alpha.
        GLES20.glUniform1i(thirdLocation, applyMask ? 1 : 0);
    }

    /** The first four columns of the 4x5 colour matrix as the 4x4 `u_colorMatrix`. */
    public final void setColorMatrix(ColorMatrix colorMatrix) {
        float[] matrix = colorMatrix.getArray();
        // Source rows start every 5 floats (0, 5, 10, 15) and land every 4 in the buffer, which
        // drops the offsets at 4, 9, 14 and 19. With transpose false, each buffer row becomes a
        // GLSL column, so color * u_colorMatrix gives channel j as the dot of the colour with
        // ColorMatrix row j.
        System.arraycopy(matrix, 0, matrixBuffer, 0, 4);
        System.arraycopy(matrix, 5, matrixBuffer, 4, 4);
        System.arraycopy(matrix, 10, matrixBuffer, 8, 4);
        System.arraycopy(matrix, 15, matrixBuffer, 12, 4);
        fourthLocation = location(fourthLocation, "u_colorMatrix");
        GLES20.glUniformMatrix4fv(fourthLocation, 1, false, matrixBuffer, 0);
    }

    public final void setColorOffset(float r, float g, float b, float a) {
        // Added after the matrix product and before the clamp to 0..1, so offsets work on that
        // 0..1 scale; (0.1, 0, 0, 0) lifts red by a tenth.
        fifthLocation = location(fifthLocation, "u_colorOffset");
        GLES20.glUniform4f(fifthLocation, r, g, b, a);
    }

    public final void setOutsideLineColor(float[] color) {
        sixthLocation = location(sixthLocation, "u_outsideLineColor");
        // Reads four floats from index 0 of color; the shader multiplies them by the pixel's alpha
        // and clamps, so a transparent pixel stays transparent outside too.
        GLES20.glUniform4fv(sixthLocation, 1, color, 0);
    }

    /** The crop area as (left, top, width, height) parts of the region. */
    public final void setOutsideRangeRect(float left, float top, float width, float height) {
        seventhLocation = location(seventhLocation, "u_outsideRangeRect");
        // Each background coordinate becomes left + coord * width (and top + coord * height)
        // before the stripe test; with (0.25, 0, 0.5, 1), a coordinate of 0.5 lands at 0.5.
        GLES20.glUniform4f(seventhLocation, left, top, width, height);
    }

    public final float getOutsideLineAspect() {
        return outsideLineAspect;
    }

    public final void setOutsideLineAspect(float aspect) {
        // The stripe test is 1.5 > mod(50 * (x * aspect + y), 2.0), so stripes follow lines of
        // constant x * aspect + y, repeat every 0.04 of that sum and cover three quarters of each
        // period. At a sum of 0.02 the phase is 1.0, which is drawn; at 0.035 it is 1.75, which is
        // not. The value is also kept in a field so the getter returns the last one set.
        outsideLineAspect = aspect;
        eighthLocation = location(eighthLocation, "u_outsideLineAspect");
        GLES20.glUniform1f(eighthLocation, aspect);
    }
}
