package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A 2D texture holding an image uploaded from a bitmap. [setBitmap] uploads at once (on the GL
 * thread); [postBitmap] keeps the bitmap and uploads it on the next bind.
 */
open class GlImageTexture : GlTexture(GLES20.GL_TEXTURE_2D) {

    var textureWidth = 0
        private set
    var textureHeight = 0
        private set

    private var pendingBitmap: Bitmap? = null
    private var uploadedBitmap: Bitmap? = null

    override val width: Int
        get() = textureWidth

    override val height: Int
        get() = textureHeight

    /** Whether an image was given. */
    val isReady: Boolean
        get() = textureWidth > 0 && textureHeight > 0

    /** Uploads [bitmap] into the texture now. */
    open fun setBitmap(bitmap: Bitmap) {
        pendingBitmap = null
        textureWidth = bitmap.width
        textureHeight = bitmap.height
        val handle = ensureTexture()
        upload(handle, bitmap)
    }

    fun updateBitmap(bitmap: Bitmap) = setBitmap(bitmap)

    fun uploadBitmap(bitmap: Bitmap) = setBitmap(bitmap)

    /** Keeps [bitmap] to upload at the next bind (from any thread). */
    fun postBitmap(bitmap: Bitmap) {
        textureWidth = bitmap.width
        textureHeight = bitmap.height
        pendingBitmap = bitmap
    }

    private fun upload(handle: Int, bitmap: Bitmap) {
        GLES20.glBindTexture(textureTarget, handle)
        GLUtils.texImage2D(textureTarget, 0, bitmap, 0)
        uploadedBitmap = bitmap
        notifyTextureChanged()
    }

    override fun initTexture(textureHandle: Int) {
        // A rebuilt texture name gets the last image again.
        val bitmap = pendingBitmap ?: uploadedBitmap
        pendingBitmap = null
        if (bitmap != null && !bitmap.isRecycled) upload(textureHandle, bitmap)
    }

    override fun bindTexture(uniformLocation: Int, textureUnit: Int) {
        val pending = pendingBitmap
        if (pending != null && isInitialized) {
            pendingBitmap = null
            GLES20.glActiveTexture(textureUnit)
            upload(textureHandle, pending)
        }
        super.bindTexture(uniformLocation, textureUnit)
    }

    companion object {
        /** An image texture with linear filtering, clamped at its edges. */
        @JvmStatic
        fun LINEAR(): GlImageTexture = GlImageTexture().apply {
            setFilterMode(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
}

/** An image texture filled from bitmaps (LUTs, masks, layer content). */
open class GlBitmapTexture : GlImageTexture() {
    companion object {
        @JvmStatic
        fun create(): GlBitmapTexture = GlBitmapTexture().apply {
            setFilterMode(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
}
