/*
 * Sharpens the mid tones of a premultiplied image and then applies a color matrix, all in one GLSL
 * pass. The fragment shader averages each pixel with its eight neighbours, unpremultiplies both
 * values, and derives a weight from the pixel's luminance that fades to zero for very dark and
 * very bright tones. It adds the amplified difference from the average, scaled by u_clarity and
 * that weight, and lifts mid-tone exposure. It then runs the pixel through u_colorMatrix and
 * u_colorOffset and premultiplies again. applyColorMatrix fills those two uniforms and caches
 * their locations in the inherited slots that init resets.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.VertexShader

/**
 * A clarity program that applies a 3x3 high pass filter to the mid tones, followed by a color matrix.
 */
class ClarityProgram constructor() : FiveLocationProgram(VertexShader(
    """attribute vec4 a_position;
attribute vec4 a_texCoord;

varying highp vec2 v_texCoord;

void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord.xy;
}"""),

    // fragment shader
    FragmentShader("""precision mediump float;

// Input Image with config WRAP_S and WRAP_T: CLAMP_TO_EDGE
uniform #INPUT_TYPE u_image;

// Size of one pixel == vec2(1.0 / u_image.width, 1.0 / u_image.height)
uniform vec2 u_pixelDimension;

// Range (-1.0 - 1.0)
uniform float u_clarity;

varying vec2 v_texCoord;

uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;

const float EPSILON = 0.000001;

void main() {
    vec4 color = texture2D(u_image, v_texCoord);

    vec4 mergedColor = color;
    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x, -u_pixelDimension.y));
    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,                 0.0));
    mergedColor += texture2D(u_image, v_texCoord + vec2(-u_pixelDimension.x,  u_pixelDimension.y));

    mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0, -u_pixelDimension.y));
    mergedColor += texture2D(u_image, v_texCoord + vec2(                0.0,  u_pixelDimension.y));

    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x, -u_pixelDimension.y));
    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,                 0.0));
    mergedColor += texture2D(u_image, v_texCoord + vec2( u_pixelDimension.x,  u_pixelDimension.y));

    mergedColor /= 9.0;

    color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha
    mergedColor.rgb /= max(mergedColor.a, EPSILON); // Revert premultiplied alpha

    float grayValue = clamp(color.r * 0.3 + color.g * 0.59 + color.b * 0.1, 0.111111, 0.999999);
    // 1.0 and 0.0 result in white not black, therefore we clamp

    // Here we create a function that will map values below 0.1 to 0. Values above 0.2 will be mapped to 1,
    // and for values between 0.1 and 0.2 it will produce a gradient.
    // The funtion is mirror at 0.5, meaning values between 0.8 and 0.9 will result in a decending gradient.
    // And values above 0.9 will be mapped to 0.
    float frequenceFactor = min(smoothstep(1.0 - grayValue, 0.0, 0.11), smoothstep(grayValue, 0.0, 0.11));

    // here we apply the high pass filter. Its strength is determined by the uniform ,
    // and the frequence factor. That means the only the mid tones are affected by this filter.
    // Clarity input is ranging from -1 to 1. But we want to strengthen the effect.
    // Therefore we see this little magic number '3.7'.
    color = clamp(color + clamp((color - mergedColor) * u_clarity * 3.7 * frequenceFactor, 0.0, 10.0), 0.0, 1.0);

    // apply exposure but only to the mid tones.
    color.rgb = color.rgb * pow(2.0, u_clarity * 0.27 * frequenceFactor);

    // apply contrast and desaturation matrix


    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);

    color.rgb *= color.a; // Do premultiplie alpha

    gl_FragColor = clamp(color, 0.0, 1.0);
}""")
) {

    // Scratch storage for the 4x4 part of the color matrix, reused on every applyColorMatrix call
    // instead of allocating a new array.
    val matrixBuffer = FloatArray(16)


    // Uploads a ColorMatrix to the currently bound GL program, so this program must be in use when
    // it is called. The 20 values form four rows of five: the first four of each row go to
    // u_colorMatrix and the fifth goes to u_colorOffset.
    fun applyColorMatrix(matrix: ColorMatrix) {
        val values = matrix.array
        // Row i lands at offsets 4i..4i+3, which GL reads as column i because transpose is false.
        // The shader computes color * u_colorMatrix, whose component i is the dot product of color
        // with column i, so each output channel uses the matching ColorMatrix row unchanged.
        System.arraycopy(values, 0, matrixBuffer, 0, 4)
        System.arraycopy(values, 5, matrixBuffer, 4, 4)
        System.arraycopy(values, 10, matrixBuffer, 8, 4)
        System.arraycopy(values, 15, matrixBuffer, 12, 4)

        // -1 means the location has not been looked up yet; it is fetched once and then kept in
        // the third slot.
        if (thirdLocation == -1)
            thirdLocation = getLocation("u_colorMatrix")

        GLES20.glUniformMatrix4fv(
            thirdLocation, 1, false,
            matrixBuffer, 0
        )

        // ColorMatrix offsets are on a 0..255 scale while the shader works in 0..1, so an offset
        // of 51 becomes 0.2.
        @Suppress("NAME_SHADOWING")
        val x = values[4] / 255f
        @Suppress("NAME_SHADOWING")
        val y = values[9] / 255f
        @Suppress("NAME_SHADOWING")
        val z = values[14] / 255f
        @Suppress("NAME_SHADOWING")
        val w = values[19] / 255f

        if (fifthLocation == -1)
            fifthLocation = getLocation("u_colorOffset")

        GLES20.glUniform4f(fifthLocation, x, y, z, w)
    }

    init {
        // Uniform locations are looked up lazily on first use
        firstLocation = -1
        secondLocation = -1
        thirdLocation = -1
        fourthLocation = -1
        fifthLocation = -1
    }
}
