/*
 * Defines GL programs that share one pass-through vertex shader and differ in the fragment shader
 * chosen by a constructor argument: colour fill, LUT filter, two-image blend, plain copy, 3 x 3
 * blur and an inside/outside cut fill. Each keeps its uniform or handle locations in fields that
 * start at -1 and that resetHandles returns to -1. ProgramBase's setters look a location up
 * through getUniform on first use and reuse it afterwards. They then bind a texture to a fixed
 * unit or load a float uniform, so the program must be in use when they run.
 */
package ly.img.android.opengl.programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.textures.GlTexture

/**
 * Program of the preview operations, picked by its slot count: 0 fills with a colour
 * ([BackgroundColorProgram]), 1 applies a LUT filter (one LUT slot), 2 mixes a second image into
 * the first by intensity.
 */
abstract class ProgramBase(val slots: Int) : GlProgram(
    ShaderSource(DEFAULT_VERTEX_SOURCE),
    FragmentShader(
        when (slots) {
            /**
             * Any slots value other than 0 or 1, negative ones included, gets the two-slot mixing
             * shader.
             */
            0 -> BACKGROUND_COLOR_SOURCE
            1 -> LUT_SOURCE
            else -> TWO_SLOT_SOURCE
        }
    )
) {
    @JvmField var backgroundColorLocation = -1
    @JvmField var imageLocation = -1
    @JvmField var lutLocation = -1
    @JvmField var intensityLocation = -1
    @JvmField var textureSizeLocation = -1
    @JvmField var horizontalTileCountLocation = -1
    @JvmField var verticalTileCountLocation = -1

    override fun resetHandles() {
        backgroundColorLocation = -1
        imageLocation = -1
        lutLocation = -1
        intensityLocation = -1
        textureSizeLocation = -1
        horizontalTileCountLocation = -1
        verticalTileCountLocation = -1
    }

    // Returns the cached location, or asks getUniform when the cache holds -1; after resetHandles,
    // each setter looks its uniform up again on its next call.
    private fun location(current: Int, name: String) = if (current == -1) getUniform(name) else current

    /** The input image, on texture unit 0. */
    fun setImage(texture: GlTexture) {
        imageLocation = location(imageLocation, "u_image")
        // u_image always uses unit 0 and u_lutTexture always uses unit 1, so the two textures
        // never displace each other's binding within one draw.
        texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
    }

    /** The LUT (or second image), on texture unit 1. */
    fun setLutTexture(texture: GlTexture) {
        lutLocation = location(lutLocation, "u_lutTexture")
        texture.bindTexture(lutLocation, GLES20.GL_TEXTURE1)
    }

    fun setIntensity(intensity: Float) {
        intensityLocation = location(intensityLocation, "u_intensity")
        GLES20.glUniform1f(intensityLocation, intensity)
    }

    /** Side length of the LUT image in pixels. */
    fun setTextureSize(size: Int) {
        textureSizeLocation = location(textureSizeLocation, "u_textureSize")
        GLES20.glUniform1f(textureSizeLocation, size.toFloat())
    }

    // Tile counts drive the LUT shader. With 8 x 8 tiles, steps is 64 and a blue of 0.5 becomes
    // 31.5, so tile 31 (column 7, row 3) and tile 32 are mixed half and half. A blue of 1.0 gives
    // tile 63 for both, because highTile is capped at steps - 1.
    fun setHorizontalTileCount(count: Int) {
        horizontalTileCountLocation = location(horizontalTileCountLocation, "u_horizontalTileCount")
        GLES20.glUniform1f(horizontalTileCountLocation, count.toFloat())
    }

    fun setVerticalTileCount(count: Int) {
        verticalTileCountLocation = location(verticalTileCountLocation, "u_verticalTileCount")
        GLES20.glUniform1f(verticalTileCountLocation, count.toFloat())
    }

    companion object {
        /**
         * Passes the position through unchanged, so positions must already be in clip space;
         * a_texCoord reaches every fragment shader here as v_texCoord.
         */
        const val DEFAULT_VERTEX_SOURCE = """attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
}"""

        const val BACKGROUND_COLOR_SOURCE = """precision mediump float;
uniform vec4 u_bgColor;
void main() {
    gl_FragColor = u_bgColor;
}"""

        /**
         * The LUT image ([u_textureSize] pixels wide) is a grid of tiles, one per blue step (as
         * many steps as tiles); inside a tile x is red and y is green. Blue falls between two
         * tiles, which are mixed; the result is mixed with the input by the intensity.
         */
        const val LUT_SOURCE = """precision highp float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform sampler2D u_lutTexture;
uniform float u_intensity;
uniform float u_textureSize;
uniform float u_horizontalTileCount;
uniform float u_verticalTileCount;

vec2 tilePosition(float tile, vec2 rg, float steps) {
    float column = mod(tile, u_horizontalTileCount);
    float row = floor(tile / u_horizontalTileCount);
    vec2 inTile = (rg * (steps - 1.0) + 0.5) / steps;
    return vec2((column + inTile.x) / u_horizontalTileCount, (row + inTile.y) / u_verticalTileCount);
}

void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    float steps = u_horizontalTileCount * u_verticalTileCount;
    float blue = clamp(color.b, 0.0, 1.0) * (steps - 1.0);
    float lowTile = floor(blue);
    float highTile = min(lowTile + 1.0, steps - 1.0);
    vec4 low = texture2D(u_lutTexture, tilePosition(lowTile, color.rg, steps));
    vec4 high = texture2D(u_lutTexture, tilePosition(highTile, color.rg, steps));
    vec4 filtered = mix(low, high, blue - lowTile);
    gl_FragColor = vec4(mix(color.rgb, filtered.rgb, u_intensity), color.a);
}"""

        /**
         * Blends by intensity times the second image's alpha: intensity 0.5 over a
         * half-transparent second pixel mixes in 25%, and a fully transparent second pixel leaves
         * the input untouched.
         */
        const val TWO_SLOT_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform sampler2D u_lutTexture;
uniform float u_intensity;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec4 second = texture2D(u_lutTexture, v_texCoord);
    gl_FragColor = mix(color, second, u_intensity * second.a);
}"""
    }
}

/**
 * Texture program with five free location slots: 0 draws its image as it is, 1 softens it over
 * `delta` pixels of a `width` x `height` image (the animated filter's pass).
 */
abstract class TextureProgramBase(val kind: Int) : GlProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader(if (kind == 0) BLANK_SOURCE else SOFTEN_SOURCE)
) {
    /**
     * Unnamed location slots that start at -1; resetHandles clears all five.
     */
    @JvmField var firstLocation = -1
    @JvmField var secondLocation = -1
    @JvmField var thirdLocation = -1
    @JvmField var fourthLocation = -1
    @JvmField var fifthLocation = -1

    override fun resetHandles() {
        firstLocation = -1
        secondLocation = -1
        thirdLocation = -1
        fourthLocation = -1
        fifthLocation = -1
    }

    companion object {
        const val BLANK_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}"""

        /**
         * Averages a 3 x 3 grid of samples spaced delta pixels apart: delta 2 on a 1000-pixel-wide
         * image gives a horizontal step of 0.002. max(width, 1) keeps the step finite when width
         * or height is 0.
         */
        const val SOFTEN_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform float delta;
uniform float width;
uniform float height;
void main() {
    vec2 step = vec2(delta / max(width, 1.0), delta / max(height, 1.0));
    vec4 sum = vec4(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            sum += texture2D(u_image, v_texCoord + vec2(float(x), float(y)) * step);
        }
    }
    gl_FragColor = sum / 9.0;
}"""
    }
}

/**
 * Program filling its shape with `u_background_color`; with the parameter 1 it fills where the
 * shape's texture coordinates fall outside the cut (0..1), i.e. the cut-out is inverted.
 */
abstract class ParameterizedProgram(val parameter: Int) : GlProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader(
        """precision mediump float;
varying vec2 v_texCoord;
uniform vec4 u_background_color;
void main() {
    bool inside = v_texCoord.x >= 0.0 && v_texCoord.x <= 1.0 && v_texCoord.y >= 0.0 && v_texCoord.y <= 1.0;
    bool fill = ${if (parameter == 1) "!inside" else "inside"};
    gl_FragColor = fill ? u_background_color : vec4(0.0);
}"""
    )
) {
    /**
     * The shader text is fixed at construction: parameter 1 fills fragments whose v_texCoord lies
     * outside 0..1 (e.g. x = 1.2), and any other value fills those inside. Unfilled fragments get
     * transparent black.
     */
    @JvmField var backgroundColorHandle = -1

    override fun resetHandles() {
        backgroundColorHandle = -1
    }
}
