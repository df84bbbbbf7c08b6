/*
 * A crop-mask program whose uniform locations are looked up on the first setter call and cached in
 * fields, with -1 meaning not yet known. Callers set the uniforms after begin, which makes the
 * program current, and before end; resetHandles clears the cache so the next setters look the
 * names up again. The fragment shader derives each fragment's image position from the region and
 * blends the mask colour, premultiplied by its alpha, over the image outside the circle.
 */
package ly.img.android.opengl.programs

import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Draws the image (`u_image`) with the crop mask: outside the circle of `u_cropRadius` around `u_cropCenter` the
 * mask colour covers the image, with a soft edge `u_gradientSize` texture pixels wide. The drawn part of the image
 * (`u_region`) and the circle are in the same (image) coordinates; `u_texSize` is the pixel size of the target, which
 * turns the edge width into image units. Used between [begin] and [end] (which draws).
 */
class GlProgramCropMask : GlProgram(ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE), FragmentShader(FRAGMENT_SOURCE)) {

    /**
     * Cached uniform locations; -1 until the matching setter first runs, and again after
     * resetHandles.
     */
    @JvmField var imageLocation = -1
    @JvmField var regionLocation = -1
    @JvmField var maskColorLocation = -1
    @JvmField var texSizeLocation = -1
    @JvmField var cropRadiusLocation = -1
    @JvmField var gradientSizeLocation = -1
    @JvmField var cropCenterLocation = -1

    override fun resetHandles() {
        imageLocation = -1
        regionLocation = -1
        maskColorLocation = -1
        texSizeLocation = -1
        cropRadiusLocation = -1
        gradientSizeLocation = -1
        cropCenterLocation = -1
    }

    /**
     * Looks the name up only while the cached value is -1; a name the shader lacks stays -1 and is
     * looked up again on each call.
     */
    private fun location(current: Int, name: String) = if (current == -1) getUniform(name) else current

    /** Binds the source texture by its GL name to texture unit 0. */
    fun bindSourceTexture(textureId: Int) {
        // Binds only the texture; it does not set u_image.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
    }

    fun begin() = use()

    /**
     * The part of the image drawn ([chunk], in image coordinates, inside [imageRect]) and the pixel size of the
     * target.
     */
    fun setDrawRect(chunk: MultiRect, imageRect: MultiRect, width: Int, height: Int) {
        regionLocation = location(regionLocation, "u_region")
        // Stored as x, y, width, height; the shader maps v_texCoord 0..1 onto this range.
        GLES20.glUniform4f(regionLocation, chunk.left, chunk.top, chunk.width(), chunk.height())
        setTexSize(width, height)
    }

    /** The mask colour (ARGB). */
    fun setBackgroundColor(color: Int) {
        maskColorLocation = location(maskColorLocation, "u_maskColor")
        // Scales each 0..255 channel to 0..1, e.g. 0x80FF0000 gives (1, 0, 0, 0.502).
        GLES20.glUniform4f(
            maskColorLocation,
            Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f
        )
    }

    fun setTexSize(width: Int, height: Int) {
        texSizeLocation = location(texSizeLocation, "u_texSize")
        // Pixel size of the target; the shader reads only its x, to scale the edge width.
        GLES20.glUniform2f(texSizeLocation, width.toFloat(), height.toFloat())
    }

    fun setCropRadius(radius: Float) {
        cropRadiusLocation = location(cropRadiusLocation, "u_cropRadius")
        GLES20.glUniform1f(cropRadiusLocation, radius)
    }

    fun setGradientSize(size: Float) {
        gradientSizeLocation = location(gradientSizeLocation, "u_gradientSize")
        GLES20.glUniform1f(gradientSizeLocation, size)
    }

    fun setCropCenter(x: Float, y: Float) {
        cropCenterLocation = location(cropCenterLocation, "u_cropCenter")
        GLES20.glUniform2f(cropCenterLocation, x, y)
    }

    /** The image, on texture unit 0. */
    fun setImage(texture: GlTexture) {
        imageLocation = location(imageLocation, "u_image")
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }

    /** Draws the full quad. */
    fun end() = draw()

    companion object {
        // Example: a region 2000 image units wide on a 1000-pixel-wide target with u_gradientSize
        // 10 gives edge = 10 * 2000 / 1000 = 20, so with u_cropRadius 500 the mask fades in
        // between 480 and 500 from the centre. Inside 480 the image shows as it is; beyond 500 it
        // becomes the mask colour times its alpha plus the image times (1 - alpha), so alpha 0.5
        // mixes them half and half.
        const val FRAGMENT_SOURCE = """precision highp float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform vec4 u_region;
uniform vec4 u_maskColor;
uniform vec2 u_texSize;
uniform vec2 u_cropCenter;
uniform float u_cropRadius;
uniform float u_gradientSize;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec2 position = u_region.xy + v_texCoord * u_region.zw;
    float edge = u_gradientSize * u_region.z / u_texSize.x;
    float outside = smoothstep(u_cropRadius - edge, u_cropRadius, distance(position, u_cropCenter));
    vec4 masked = vec4(u_maskColor.rgb * u_maskColor.a, u_maskColor.a) + color * (1.0 - u_maskColor.a);
    gl_FragColor = mix(color, masked, outside);
}"""
    }
}
