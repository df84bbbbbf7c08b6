/*
 * Holds the output of a render step as a GL texture, a Bitmap or both, converting between the two
 * on demand. When only one form is present, getTexture or getBitmap builds the other form from it
 * and caches it in the same field, so later calls reuse it. A valid flag, set through setDirty,
 * and a source type travel with the result. unlink clears everything before the instance returns
 * to the 30-entry pool through recycle.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Bitmap
import com.fullstory.FS
import ly.img.android.opengl.textures.GlBitmapTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.RecyclableNode
import ly.img.android.pesdk.backend.model.chunk.RecyclerPool
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI.Type

class RequestResult internal constructor() : RecyclableNode,
    RoxLayerTextureModel, SourceResultI {

    private var parent: RecyclableNode? = null

    @JvmField
    internal var texture: GlTexture? = null
    @JvmField
    internal var bitmap: Bitmap? = null

    @JvmField
    internal var valid = true
    override val isValid: Boolean
        get() = valid

    /**
     * The flag is stored inverted, so true marks the result invalid and false marks it valid.
     */
    override fun setDirty(mustRegenerate: Boolean) {
        valid = !mustRegenerate
    }

    @JvmField
    internal var sourceType = Type.None
    override fun getSourceType(): Type {
        return sourceType
    }
    /**
     * If no texture is cached, the stored bitmap is wrapped in a new GlBitmapTexture and cached.
     * If neither form exists, a RuntimeException is thrown. sourceType is not changed by this
     * conversion.
     */
    override fun getTexture(): GlTexture = texture ?: run {
        val glBitmapTexture = GlBitmapTexture()
        val bitmap = this.bitmap

        bitmap ?: throw RuntimeException("No result available")

        glBitmapTexture.setBitmap(bitmap)
        texture = glBitmapTexture
        glBitmapTexture
    }

    override val result: RequestResult
        get() = this

    /**
     * Only the texture and the type change here. A previously cached bitmap stays in place and is
     * still returned by getBitmap.
     */
    override fun setTexture(result: GlTexture): RequestResult {
        texture = result
        sourceType = Type.GlTexture
        return this
    }

    override fun getNext(): RecyclableNode? {
        return parent
    }

    override fun setNext(next: RecyclableNode?) {
        parent = next
    }

    /**
     * Only the bitmap feeds the hash. Because equals also requires equal bitmaps, equal results
     * still hash alike.
     */
    override fun hashCode(): Int {
        var result = bitmap?.hashCode() ?: 0
        result *= 31
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RequestResult

        if (texture != other.texture) return false
        if (bitmap != other.bitmap) return false
        if (sourceType != other.sourceType) return false

        return true
    }


    override fun recycle() {
        pool.recycle(this)
    }

    /**
     * The cached bitmap is passed to FS.bitmap_recycle before being dropped, so a Bitmap obtained
     * earlier from getBitmap is affected too. validity is reset to true for the next user.
     */
    override fun unlink() {
        sourceType = Type.None
        bitmap?.let { FS.bitmap_recycle(it) }
        bitmap = null
        texture = null
        valid = true
    }

    companion object {
        /**
         * RequestResult pool
         */
        val pool = RequestResultPool(30, ::RequestResult)

        class RequestResultPool(size: Int, creator: () -> RequestResult) : RecyclerPool<RequestResult>(size, creator)
    }

    /**
     * Without a cached bitmap, the texture is read back. A framebuffer texture is read directly.
     * Any other texture is first copied into a new framebuffer texture of the same width and
     * height. The resulting bitmap is cached, and a RuntimeException is thrown when neither form
     * exists.
     */
    override fun getBitmap(): Bitmap {
        return bitmap ?: run {
            val texture = texture
            texture ?: throw RuntimeException("No result available")

            val frameBufferTexture = (texture as? GlFrameBufferTexture)
                ?: GlFrameBufferTexture(texture.width, texture.height).also {
                    GlFrameBufferTexture.copyTexture(it, texture)
                }

            val bm = GlFrameBufferTexture.toBitmap(frameBufferTexture)
            bitmap = bm
            bm
        }
    }

    protected fun finalize() {
    }
}
