package ly.img.android.opengl.textures

import android.opengl.GLES20
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import ly.img.android.opengl.canvas.GlObject

/**
 * A GL texture name of one target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) with its filter and
 * wrap modes. The name is generated on first bind ([initTexture] then sets up what the subclass
 * holds) and deleted when the GL context goes ([onRelease]).
 */
abstract class GlTexture @JvmOverloads constructor(
    @JvmField val textureTarget: Int = GLES20.GL_TEXTURE_2D
) : GlObject() {

    @JvmField var minFilter = GLES20.GL_LINEAR
    @JvmField var magFilter = GLES20.GL_LINEAR
    @JvmField var wrapS = GLES20.GL_CLAMP_TO_EDGE
    @JvmField var wrapT = GLES20.GL_CLAMP_TO_EDGE

    /** Unique id of this texture's content; a new id whenever the content changes. */
    @JvmField var uid: Long = nextUid()

    /** Counts content changes. */
    @JvmField var contentVersion = 0L
    @JvmField val contentChanged = AtomicBoolean(false)

    /** The GL texture name, 0 before the texture was made. */
    var textureHandle = 0
        private set

    val textureId: Int
        get() = textureHandle

    val isInitialized: Boolean
        get() = textureHandle != 0

    abstract val width: Int
    abstract val height: Int

    open fun isExternalTexture(): Boolean = textureTarget != GLES20.GL_TEXTURE_2D

    /** Makes the texture name if there is none yet; returns it. */
    fun ensureTexture(): Int {
        if (textureHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenTextures(1, handles, 0)
            textureHandle = handles[0]
            GLES20.glBindTexture(textureTarget, textureHandle)
            applyParameters()
            initTexture(textureHandle)
        }
        return textureHandle
    }

    /** Sets up the freshly made texture name (upload content, make surfaces). */
    protected open fun initTexture(textureHandle: Int) {}

    private fun applyParameters() {
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapS)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapT)
    }

    /** Sets the min/mag filters and the S/T wrap modes (applied now if the texture exists). */
    open fun setFilterMode(min: Int, mag: Int, wrapS: Int, wrapT: Int) {
        minFilter = min
        magFilter = mag
        this.wrapS = wrapS
        this.wrapT = wrapT
        if (textureHandle != 0) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            applyParameters()
        }
    }

    @JvmOverloads
    fun setFilterAndWrap(
        minFilter: Int = this.minFilter,
        magFilter: Int = this.magFilter,
        clampS: Int = this.wrapS,
        clampT: Int = this.wrapT
    ) = setFilterMode(minFilter, magFilter, clampS, clampT)

    fun setTextureParameter(minFilter: Int, magFilter: Int, clampS: Int, clampT: Int) =
        setFilterMode(minFilter, magFilter, clampS, clampT)

    fun setTextureParameters(minFilter: Int, magFilter: Int, clampS: Int, clampT: Int) =
        setFilterMode(minFilter, magFilter, clampS, clampT)

    fun setParameters(minFilter: Int, magFilter: Int, clampS: Int, clampT: Int) =
        setFilterMode(minFilter, magFilter, clampS, clampT)

    /** Whether the min filter samples mip maps. */
    val isMipMapped: Boolean
        get() = when (minFilter) {
            GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_LINEAR_MIPMAP_NEAREST,
            GLES20.GL_NEAREST_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR -> true
            else -> false
        }

    /**
     * Binds the texture to the texture unit [textureUnit] (e.g. GL_TEXTURE0) and points the sampler
     * uniform at [uniformLocation] to that unit.
     */
    open fun bindTexture(uniformLocation: Int, textureUnit: Int) {
        GLES20.glActiveTexture(textureUnit)
        val handle = ensureTexture()
        GLES20.glBindTexture(textureTarget, handle)
        if (uniformLocation >= 0) {
            GLES20.glUniform1i(uniformLocation, textureUnit - GLES20.GL_TEXTURE0)
        }
    }

    fun bind(uniformLocation: Int, textureUnit: Int) = bindTexture(uniformLocation, textureUnit)

    fun bindToUnit(uniformLocation: Int, textureUnit: Int) = bindTexture(uniformLocation, textureUnit)

    /** Rebuilds what is derived from the texture (mip maps, copies). */
    open fun updateFrameBuffer() {
        if (isMipMapped && textureTarget == GLES20.GL_TEXTURE_2D && textureHandle != 0) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            GLES20.glGenerateMipmap(textureTarget)
        }
    }

    /** The content changed: new uid, derived data rebuilt. */
    fun notifyTextureChanged() {
        uid = nextUid()
        contentVersion++
        contentChanged.set(true)
        updateFrameBuffer()
    }

    override fun onRelease() {
        if (textureHandle != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
            textureHandle = 0
        }
    }

    override fun toString() = "${this::class.java.simpleName}{id=$textureHandle, size=${width}x$height}"

    companion object {
        private val uidCounter = AtomicLong(0)

        private fun nextUid() = uidCounter.incrementAndGet()

        /** Largest texture side used when the GL context cannot tell (no context current). */
        const val DEFAULT_MAX_TEXTURE_SIZE = 4096

        private var queriedMaxTextureSize = 0

        /** Largest texture side of the GL implementation. */
        @JvmStatic
        var maxTextureSize: Int
            set(value) {
                queriedMaxTextureSize = value
            }
            get() {
                if (queriedMaxTextureSize <= 0) {
                    val value = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0)
                    queriedMaxTextureSize = value[0]
                }
                return if (queriedMaxTextureSize > 0) queriedMaxTextureSize else DEFAULT_MAX_TEXTURE_SIZE
            }

        /** Upper bound the editor puts on a texture side, whatever the GL implementation allows. */
        @JvmStatic
        var textureSizeLimit = Int.MAX_VALUE

        /** The texture side in use: [maxTextureSize] capped by [textureSizeLimit]. */
        @JvmStatic
        var usableTextureSize = 0

        /** Sets the minification filter of [texture], keeping its other parameters. */
        @JvmStatic
        fun setMinFilter(texture: GlTexture, minFilter: Int) {
            texture.setFilterMode(minFilter, texture.magFilter, texture.wrapS, texture.wrapT)
        }
    }
}
