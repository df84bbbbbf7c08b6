/*
 * GL program for frames: the fragment shader multiplies each sample by u_colorMatrix, adds
 * u_colorOffset and clamps to 0..1. useProgram picks normal or external input and then uses the
 * program, and the Int fields cache uniform locations until resetHandles.
 */
package ly.img.android.pesdk.backend.programs

import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.programs.ProgramBase

/**
 * Draws the frame texture through a colour matrix (`u_colorMatrix`, a 4x4 matrix, and the offset
 * `u_colorOffset`), so the frame's opacity applies. The caller looks the locations up once and
 * keeps them here.
 */
class GlProgramFrameOpacity : GlProgram(ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE), FragmentShader(FRAME_OPACITY_SOURCE)) {

    /**
     * -1 means not yet looked up, and resetHandles restores that for all three.
     */
    @JvmField
    var imageLocation = -1

    @JvmField
    var colorMatrixLocation = -1

    @JvmField
    var colorOffsetLocation = -1

    /** The 4x4 colour matrix handed to `u_colorMatrix`. */
    @JvmField
    val colorMatrix = FloatArray(16)

    override fun resetHandles() {
        imageLocation = -1
        colorMatrixLocation = -1
        colorOffsetLocation = -1
    }

    /** Uses the program, reading the frame from an external (OES) texture when [external]. */
    fun useProgram(external: Boolean) {
        setExternalInput(external)
        use()
    }

    companion object {
        const val FRAME_OPACITY_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
void main() {
    gl_FragColor = clamp(texture2D(u_image, v_texCoord) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
}"""
    }
}
