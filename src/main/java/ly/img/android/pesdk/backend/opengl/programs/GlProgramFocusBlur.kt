/*
 * Blurs a mip-mapped image by an amount that varies per fragment. The mode is written into the
 * fragment source as a define, so each mode needs its own program object. setup must run before
 * setStartPosition and setEndPosition, which read its scale and origin. configureShader must run
 * before bindImage, or the default count of 1 is used. Each uniform setter looks its location up
 * once and keeps it until resetHandles, and like any glUniform call it writes to the program
 * currently in use.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.programs.ProgramBase
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Blur of the focus tool over a [GlVirtualMipMapTexture]: each fragment picks the mip level that
 * matches its blur radius and averages four taps [u_delta] apart on it. How strong the blur is at
 * a fragment depends on the [mode] (the `FOCUS_MODE` define): radial around the start position,
 * linear away from the line start → end, mirrored on both sides of it, gaussian everywhere alike.
 * Positions and sizes are given in the visible-region units set by [setup] and sent in texture pixels.
 */
abstract class GlProgramFocusBlur(val mode: Int) : GlProgram(
    ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
    FragmentShader("#define FOCUS_MODE $mode\n$FOCUS_BLUR_SOURCE")
) {
    /**
     * Public and not looked up anywhere in this class, unlike the private locations below, which
     * their setters fill on first use.
     */
    @JvmField var offsetLoc = -1
    @JvmField var deltaLoc = -1

    private var levelsLoc = -1
    private var levelRectsLoc = -1
    private var levelCountLoc = -1
    private var imageSizeLoc = -1
    private var blurRadiusLoc = -1
    private var startLoc = -1
    private var endLoc = -1
    private var innerRadiusLoc = -1
    private var gradientSizeLoc = -1

    /** Region units → texture pixels, and the region's top left corner in those units. */
    private var scale = 1f
    private var originX = 0f
    private var originY = 0f

    var textureType = GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE
        private set
    var textureCount = 1
        private set

    /**
     * Only GL locations are cleared; scale, origin, textureType and textureCount are plain values
     * and keep what they held.
     */
    override fun resetHandles() {
        offsetLoc = -1
        deltaLoc = -1
        levelsLoc = -1
        levelRectsLoc = -1
        levelCountLoc = -1
        imageSizeLoc = -1
        blurRadiusLoc = -1
        startLoc = -1
        endLoc = -1
        innerRadiusLoc = -1
        gradientSizeLoc = -1
    }

    fun location(name: String): Int = getUniform(name)

    /** How the levels are sampled and how many there are (set before [use]). */
    fun configureShader(
        textureType: GlVirtualMipMapTexture.VirtualTextureType,
        textureCount: Int
    ) {
        this.textureType = textureType
        // Clamps into 1..MAX_LEVELS: 0 or a negative count becomes 1 and anything larger becomes
        // MAX_LEVELS, so the shader always has at least level 0.
        this.textureCount = Math.max(1, Math.min(textureCount, GlVirtualMipMapTexture.MAX_LEVELS))
    }

    /**
     * Maps [screenRegion] units onto the texture of [textureWidth] x [textureHeight] pixels that
     * shows [region] of the image.
     */
    fun setup(region: MultiRect, screenRegion: MultiRect, textureWidth: Int, textureHeight: Int) {
        // A zero or negative region width falls back to scale 1 instead of dividing by zero.
        // Example: a region 2000 units wide on a 1000 pixel texture gives scale 0.5.
        scale = if (region.width() > 0f) textureWidth / region.width() else 1f
        originX = region.left - screenRegion.left
        originY = region.top - screenRegion.top
    }

    /**
     * Blur radius, inner radius and gradient size are sent unscaled by their setters, so convert
     * them here first; radius 40 at scale 0.5 gives 20 pixels.
     */
    fun radiusToPixels(radius: Float) = radius * scale

    fun sizeToPixels(size: Float) = size * scale

    fun setImageSize(width: Float, height: Float) {
        if (imageSizeLoc == -1) imageSizeLoc = location("u_imageSize")
        GLES20.glUniform2f(imageSizeLoc, width, height)
    }

    fun setBlurRadius(radius: Float) {
        if (blurRadiusLoc == -1) blurRadiusLoc = location("u_blurRadius")
        GLES20.glUniform1f(blurRadiusLoc, radius)
    }

    fun setStartPosition(x: Float, y: Float) {
        if (startLoc == -1) startLoc = location("u_start")
        // Shifts by the origin, then scales: with originX 200 and scale 0.5, x = 600 is sent as
        // (600 - 200) × 0.5 = 200.
        GLES20.glUniform2f(startLoc, (x - originX) * scale, (y - originY) * scale)
    }

    fun setEndPosition(x: Float, y: Float) {
        if (endLoc == -1) endLoc = location("u_end")
        GLES20.glUniform2f(endLoc, (x - originX) * scale, (y - originY) * scale)
    }

    fun setInnerRadius(radius: Float) {
        if (innerRadiusLoc == -1) innerRadiusLoc = location("u_innerRadius")
        GLES20.glUniform1f(innerRadiusLoc, radius)
    }

    fun setGradientSize(size: Float) {
        if (gradientSizeLoc == -1) gradientSizeLoc = location("u_gradientSize")
        GLES20.glUniform1f(gradientSizeLoc, size)
    }

    /** Binds the levels of [texture] to units 0.. and sends their rects (see [GlVirtualMipMapTexture.levelRects]). */
    fun bindImage(texture: GlVirtualMipMapTexture) {
        if (levelsLoc == -1) levelsLoc = location("u_levels")
        if (levelRectsLoc == -1) levelRectsLoc = location("u_levelRects")
        if (levelCountLoc == -1) levelCountLoc = location("u_levelCount")
        texture.bindLevels(levelsLoc, 0)
        val rects = FloatArray(texture.levelRects.size) { texture.levelRects[it].toFloat() }
        // Sends MAX_LEVELS vec4s, so levelRects must hold at least 4 × MAX_LEVELS values; the
        // Android binding rejects a shorter array.
        GLES20.glUniform4fv(levelRectsLoc, GlVirtualMipMapTexture.MAX_LEVELS, rects, 0)
        // The shader clamps its level to u_levelCount - 1, so this keeps it from picking a level
        // that was neither configured nor bound.
        GLES20.glUniform1i(levelCountLoc, Math.min(textureCount, texture.levelCount()))
    }

    companion object {
        /**
         * Values of the shader's FOCUS_MODE checks: 0 radial, 1 linear, 2 mirrored; 3 matches no
         * branch, so the amount stays 1.0 and every fragment gets the full radius.
         */
        const val RADIAL = 0
        const val LINEAR = 1
        const val MIRRORED = 2
        const val GAUSSIAN = 3

        /**
         * A fragment's coord runs from offset.xy at v_texCoord 0 to 1 - offset.zw at 1, and
         * u_imageSize turns it into pixels. Radial example: distance 150, inner radius 100 and
         * gradient 100 give amount 0.5. With a blur radius of 40 that makes 20, which selects
         * level floor(log2 20) = 4 when u_levelCount is at least 5. The taps then sit at ±16 ×
         * u_delta and at that step turned a quarter turn. sampleLevel indexes the samplers by its
         * loop counter, the only non-constant index GLSL ES 1.00 allows for sampler arrays.
         */
        const val FOCUS_BLUR_SOURCE = """precision highp float;
uniform sampler2D u_levels[8];
uniform vec4 u_levelRects[8];
uniform int u_levelCount;
uniform vec4 offset;
uniform vec2 u_delta;
uniform vec2 u_imageSize;
uniform float u_blurRadius;
uniform vec2 u_start;
uniform vec2 u_end;
uniform float u_innerRadius;
uniform float u_gradientSize;
varying vec2 v_texCoord;

vec4 sampleLevel(int level, vec2 pos) {
    vec4 color = vec4(0.0);
    for (int i = 0; i < 8; i++) {
        if (i == level) {
            vec4 rect = u_levelRects[i];
            vec2 uv = (pos / exp2(float(i)) + rect.zz) / rect.xy;
            color = texture2D(u_levels[i], uv);
        }
    }
    return color;
}

void main() {
    vec2 coord = mix(offset.xy, vec2(1.0) - offset.zw, v_texCoord);
    vec2 pos = coord * u_imageSize;
    float amount = 1.0;
#if FOCUS_MODE == 0
    amount = clamp((distance(pos, u_start) - u_innerRadius) / max(u_gradientSize, 1.0), 0.0, 1.0);
#elif FOCUS_MODE == 1 || FOCUS_MODE == 2
    vec2 dir = u_end - u_start;
    vec2 normal = normalize(vec2(-dir.y, dir.x) + vec2(0.000001));
    float side = dot(pos - u_start, normal);
#if FOCUS_MODE == 2
    side = abs(side) - u_innerRadius;
    amount = clamp(side / max(u_gradientSize, 1.0), 0.0, 1.0);
#else
    amount = clamp(side / max(length(dir), 1.0), 0.0, 1.0);
#endif
#endif
    float radius = amount * u_blurRadius;
    int level = int(clamp(floor(log2(max(radius, 1.0))), 0.0, float(u_levelCount - 1)));
    vec2 step = u_delta * exp2(float(level));
    gl_FragColor = (sampleLevel(level, pos + step) + sampleLevel(level, pos - step)
        + sampleLevel(level, pos + vec2(step.y, -step.x)) + sampleLevel(level, pos - vec2(step.y, -step.x))) * 0.25;
}"""
    }
}
