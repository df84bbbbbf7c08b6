/*
 * Holds a GL program whose fragment shader samples u_image with its texture coordinates swapped
 * (yx) and writes full-range YCbCr into red, green and blue. imageLocation starts at -1, and
 * resetHandles sets it back to -1.
 */
package ly.img.android.opengl.programs

import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Prepares an export chunk for the JPEG writer: the image is drawn transposed (the target is
 * height x width, so the writer reads the chunk's columns as rows) and converted to full-range
 * YCbCr (JPEG's colour space) in the red, green and blue channels.
 */
class GlProgramShiftOrderAndConvertToYUV : GlProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader(YUV_SOURCE)
) {
    @JvmField
    var imageLocation = -1

    override fun resetHandles() {
        imageLocation = -1
    }

    companion object {
        /**
         * White rgb(1,1,1) gives y = 0.299 + 0.587 + 0.114 = 1.0, and cb = cr = 0.5 + 0.0 = 0.5;
         * black gives 0, 0.5, 0.5.
         */
        const val YUV_SOURCE = """precision highp float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
void main() {
    vec3 rgb = texture2D(u_image, v_texCoord.yx).rgb;
    float y = dot(rgb, vec3(0.299, 0.587, 0.114));
    float cb = 0.5 + dot(rgb, vec3(-0.168736, -0.331264, 0.5));
    float cr = 0.5 + dot(rgb, vec3(0.5, -0.418688, -0.081312));
    gl_FragColor = vec4(y, cb, cr, 1.0);
}"""
    }
}
