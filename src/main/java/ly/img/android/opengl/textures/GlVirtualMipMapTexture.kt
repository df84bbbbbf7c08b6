/*
 * Keeps one image as a chain of frame buffers, one per mip level, with each level half the size of
 * the one before plus a border, so blur programs can sample coarse copies of the image. A caller
 * sets the size and level fields, fills `levelRects` and the level buffers, and then calls
 * `bindLevels` to attach every level to consecutive texture units for one draw. `levelCount`
 * derives from the same fields how many buffers are in use. Pooled `VirtualRegionRequest` objects
 * carry the size, border and region of one level between the steps that build it.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.programs.ImageTextureProgram
import ly.img.android.opengl.programs.ProgramBase
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool

/**
 * A texture kept as up to [MAX_LEVELS] frame buffers, one per mip level; level i holds the image at
 * 1/2^i of [width] x [height] plus a border. [levelRects] holds four ints per level (width, height,
 * one-sided border, two-sided border), the layout the blur programs read.
 */
class GlVirtualMipMapTexture : GlObject() {

    /** How a program samples the levels: pick the level texture per fragment. */
    enum class VirtualTextureType {
        /**
         * The only type there is, so every program built on this texture samples by choosing a
         * level's texture per fragment.
         */
        TEXTURE_CHOICE
    }

    /**
     * The base size in pixels before any halving. It starts at 1 so that no level is sized from
     * zero before a caller sets it.
     */
    @JvmField var width = 1
    @JvmField var height = 1
    @JvmField var baseOffset = 0
    /**
     * Together with `levelLimit` and `MAX_LEVELS`, this bounds `levelCount`, so raising it alone
     * adds no levels past either limit.
     */
    @JvmField var mipShift = 1
    @JvmField var levelLimit = 1
    @JvmField var scaleX = 1f
    @JvmField var scaleY = 1f

    /**
     * Level i uses entries 4*i through 4*i+3, so the 8 levels take all 32 ints. Entries of levels
     * beyond `levelCount` keep whatever was last written to them.
     */
    @JvmField val levelRects = IntArray(MAX_LEVELS * 4)

    /**
     * All `MAX_LEVELS` buffers are created as 1x1 on first access, however few levels are in use.
     * Each one is then sized when its level is drawn.
     */
    val levelBuffers: Array<GlFrameBufferTexture> by lazy { Array(MAX_LEVELS) { GlFrameBufferTexture(1, 1) } }

    /** The quad a source image is drawn through into a level. */
    val rect: GlRect by lazy { GlRect() }

    /** Draws a source image unchanged into the bound level. */
    val imageProgram: ImageTextureProgram by lazy {
        // The program is built from the default vertex source and `IMAGE_SOURCE` on first access,
        // and the same instance is reused after that.
        object : ImageTextureProgram(ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE), FragmentShader(IMAGE_SOURCE)) {}
    }

    /** Levels in use: the mip shift, at most [levelLimit] and [MAX_LEVELS], at least 1. */
    fun levelCount(): Int = Math.max(1, Math.min(Math.min(mipShift, levelLimit), MAX_LEVELS))

    /** Binds every level buffer to the consecutive units from [firstUnit] into the sampler array at [location]. */
    fun bindLevels(location: Int, firstUnit: Int) {
        // The loop covers only the levels in use. For example, `mipShift` 5 with `levelLimit` 3
        // gives min(min(5, 3), 8) = 3 levels. `mipShift` 0 still gives 1, because of the `max`
        // with 1.
        for (i in 0 until levelCount()) {
            // Level i goes to sampler location `location` + i and texture unit `firstUnit` + i.
            // The caller must therefore keep `levelCount()` units free from `firstUnit` onward;
            // for example, 3 levels from unit 2 take units 2, 3 and 4.
            levelBuffers[i].bindTexture(location + i, GLES20.GL_TEXTURE0 + firstUnit + i)
        }
    }

    /**
     * Every buffer is released, including those beyond `levelCount`. This first access to
     * `levelBuffers` creates the array if no level was drawn before.
     */
    override fun onRelease() {
        for (buffer in levelBuffers) buffer.releaseGlContextAndForget()
    }

    /** A pooled request for one level: its size, border per side, sample level and region. */
    class VirtualRegionRequest {
        /**
         * The size of the level's content without its border.
         */
        @JvmField var width = 0
        @JvmField var height = 0
        /**
         * The border on each of the four sides, in pixels of the level.
         */
        @JvmField var left = 0
        @JvmField var top = 0
        @JvmField var right = 0
        @JvmField var bottom = 0
        /**
         * The level the request samples from. It defaults to 1, not 0.
         */
        @JvmField var level = 1
        @JvmField var offsetX = 0f
        @JvmField var offsetY = 0f
        @JvmField var endOffsetX = 0f
        @JvmField var endOffsetY = 0f
        /**
         * One region object belongs to the request for its whole life, and it is reused each time
         * the request comes back from the pool.
         */
        @JvmField val region: MultiRect = MultiRect.obtainPermanent()

        /**
         * The object is handed back to the pool without clearing any field here. After `obtain`, a
         * caller should therefore set every field it reads.
         */
        fun recycle() = pool.recycle(this)

        companion object {
            // The pool is sized 20 and creates a fresh request through the factory when it needs
            // one.
            private val pool = RecyclerPool(20) { VirtualRegionRequest() }

            @JvmStatic
            fun obtain(): VirtualRegionRequest = pool.obtain()
        }
    }

    companion object {
        /**
         * With 8 levels, the coarsest level, level 7, holds the image at 1/2^7 = 1/128 of its base
         * size.
         */
        const val MAX_LEVELS = 8

        /**
         * The fragment shader copies the sampled texel of `u_image` unchanged at the interpolated
         * coordinate, in medium precision. The copy therefore changes a level's size but never its
         * colours.
         */
        const val IMAGE_SOURCE = """precision mediump float;
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}"""
    }
}
