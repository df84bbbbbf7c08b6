/*
 * Holds the flip program and one cached image uniform location, which resetHandles sets back to
 * -1; blitToViewPort only calls the program's draw.
 */
package ly.img.android.opengl.programs

import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Prepares an export tile for the PNG writer: draws the image upside down over the whole target,
 * so the rows read back from GL (bottom row first) come out top row first.
 */
class GlProgramPreparePNGData : GlProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader(PREPARE_SOURCE)
) {
    @JvmField
    var imageUniformHandle = -1

    override fun resetHandles() {
        imageUniformHandle = -1
    }

    /** Draws the full quad into the current viewport. */
    fun blitToViewPort() = draw()

    companion object {
        // Samples at 1 - v, so a fragment at v = 0 reads the texture row at v = 1 and the rows
        // come out in reverse order.
        const val PREPARE_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
void main() {
    gl_FragColor = texture2D(u_image, vec2(v_texCoord.x, 1.0 - v_texCoord.y));
}"""
    }
}
