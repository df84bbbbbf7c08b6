/*
 * Holds a blend program and four location fields filled from outside, which resetHandles sets back
 * to -1. The vertex shader passes the layer's texture coordinates through and derives the
 * background's from the position. The fragment shader divides the layer colour by its alpha, picks
 * a blend formula by the integer u_blendmode, clamps the result and mixes it over the background
 * by the layer's alpha times u_alpha.
 */
package ly.img.android.opengl.programs

import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Draws a layer image (`u_image`) over the background (`u_backgroundImage`, the frame buffer drawn
 * so far, read at the same place of the region) with the [ly.img.android.pesdk.backend.model.constant.BlendMode]
 * whose ordinal is `u_blendmode`, mixed in by `u_alpha`. The caller looks the locations up once and
 * keeps them here.
 */
class GlProgramLayerDraw : GlProgram(ShaderSource(VERTEX_SOURCE), FragmentShader(FRAGMENT_SOURCE)) {

    /**
     * -1 means not looked up; resetHandles restores that for all four.
     */
    @JvmField
    var backgroundImageLocation = -1

    @JvmField
    var alphaLocation = -1

    @JvmField
    var blendModeLocation = -1

    @JvmField
    var imageLocation = -1

    override fun resetHandles() {
        backgroundImageLocation = -1
        alphaLocation = -1
        blendModeLocation = -1
        imageLocation = -1
    }

    /**
     * In the fragment shader, layer.rgb / layer.a undoes premultiplication, with 0 for a fully
     * transparent texel so nothing is divided by zero. Value 0, or any value above 8, keeps the
     * layer colour (normal). Hard light (7) is overlay with its two inputs swapped, and colour
     * burn gives 0 where the layer channel is 0. Example: layer alpha 0.5 and u_alpha 0.5 give
     * amount 0.25, so the colour moves a quarter of the way to the blend result and an opaque
     * background stays opaque.
     */
    companion object {
        /**
         * Maps clip space -1..1 to 0..1, e.g. (-1, -1) to (0, 0) and (1, 1) to (1, 1), so the
         * background is read at the fragment's own place when the background texture spans the
         * viewport.
         */
        const val VERTEX_SOURCE = """attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
varying vec2 v_backgroundCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
    v_backgroundCoord = a_position.xy * 0.5 + 0.5;
}"""

        // Blend modes in the order of BlendMode: NORMAL, SCREEN, DARKEN, LIGHTEN, OVERLAY,
        // MULTIPLY, COLOR_BURN, HARD_LIGHT, SOFT_LIGHT.
        const val FRAGMENT_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
varying vec2 v_backgroundCoord;
uniform #INPUT_TYPE u_image;
uniform sampler2D u_backgroundImage;
uniform float u_alpha;
uniform int u_blendmode;

float overlayChannel(float b, float s) {
    return b < 0.5 ? 2.0 * b * s : 1.0 - 2.0 * (1.0 - b) * (1.0 - s);
}

float softLightChannel(float b, float s) {
    return s < 0.5 ? 2.0 * b * s + b * b * (1.0 - 2.0 * s) : sqrt(b) * (2.0 * s - 1.0) + 2.0 * b * (1.0 - s);
}

void main() {
    vec4 background = texture2D(u_backgroundImage, v_backgroundCoord);
    vec4 layer = texture2D(u_image, v_texCoord);
    vec3 b = background.rgb;
    vec3 s = layer.a > 0.0 ? layer.rgb / layer.a : vec3(0.0);
    vec3 result = s;
    if (u_blendmode == 1) {
        result = 1.0 - (1.0 - b) * (1.0 - s);
    } else if (u_blendmode == 2) {
        result = min(b, s);
    } else if (u_blendmode == 3) {
        result = max(b, s);
    } else if (u_blendmode == 4) {
        result = vec3(overlayChannel(b.r, s.r), overlayChannel(b.g, s.g), overlayChannel(b.b, s.b));
    } else if (u_blendmode == 5) {
        result = b * s;
    } else if (u_blendmode == 6) {
        result = vec3(
            s.r > 0.0 ? 1.0 - min(1.0, (1.0 - b.r) / s.r) : 0.0,
            s.g > 0.0 ? 1.0 - min(1.0, (1.0 - b.g) / s.g) : 0.0,
            s.b > 0.0 ? 1.0 - min(1.0, (1.0 - b.b) / s.b) : 0.0
        );
    } else if (u_blendmode == 7) {
        result = vec3(overlayChannel(s.r, b.r), overlayChannel(s.g, b.g), overlayChannel(s.b, b.b));
    } else if (u_blendmode == 8) {
        result = vec3(softLightChannel(b.r, s.r), softLightChannel(b.g, s.g), softLightChannel(b.b, s.b));
    }
    float amount = layer.a * u_alpha;
    gl_FragColor = vec4(mix(b, clamp(result, 0.0, 1.0), amount), background.a + amount * (1.0 - background.a));
}"""
    }
}
