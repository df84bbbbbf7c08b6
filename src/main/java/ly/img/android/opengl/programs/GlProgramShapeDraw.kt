/*
 * Copies texels unchanged: the two setters forward to ImageTextureProgram's image binding and
 * external-input switch, and the #INPUT_TYPE placeholder lets one source serve both input kinds
 * through ShaderSource.sourceFor.
 */
package ly.img.android.opengl.programs

import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.textures.GlTexture

/**
 * Draws a texture as it is onto a shape (a [ly.img.android.opengl.canvas.GlRect] or the full
 * quad): the image goes to `u_image`, the shape's texture coordinates pick its pixels.
 */
open class GlProgramShapeDraw : ImageTextureProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader(SHAPE_DRAW_SOURCE)
) {
    /** The texture to draw, on texture unit 0. */
    fun setUniformImage(texture: GlTexture) = bindImage(texture)

    /** Reads the image from an external (OES, camera or video) texture. */
    fun setExternalTexture(isExternal: Boolean) = setExternalInput(isExternal)

    companion object {
        // Samples once at the interpolated coordinate with no colour change; alpha passes through
        // as read.
        const val SHAPE_DRAW_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}"""
    }
}
