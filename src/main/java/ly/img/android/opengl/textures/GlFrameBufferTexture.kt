/*
 * Provides a 2D texture that is also a render target. setSize only records a clamped size; the GL
 * storage and the frame buffer object are built lazily by ensureFrameBuffer when recording or
 * reading back. record saves the currently bound frame buffer, binds this one, and optionally sets
 * the viewport and clears it; stopRecord restores the saved binding and marks the content as
 * changed. Each record must be matched by one stopRecord on the GL thread, because a second record
 * before stopRecord replaces the saved binding. drawTexture and copyTexture draw a source texture
 * through a shared pass-through program.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.PixelBuffer
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.ProgramBase
import ly.img.android.pesdk.utils.BufferCache

/**
 * A 2D texture that can be drawn into: between [startRecord] and [stopRecord] (or
 * [bindFrameBuffer] and [unbindFrameBuffer]) its frame buffer is the draw target.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(
    width: Int = 1,
    height: Int = 1
) : GlTexture(GLES20.GL_TEXTURE_2D) {

    /**
     * The constructor only raises each side to at least 1; setSize also caps each side at
     * maxTextureSize.
     */
    private var textureWidth = Math.max(width, 1)
    private var textureHeight = Math.max(height, 1)
    /**
     * The size the GL storage was last allocated with. 0 means no storage yet, which forces
     * glTexImage2D on the next ensureFrameBuffer.
     */
    private var allocatedWidth = 0
    private var allocatedHeight = 0
    private var frameBufferHandle = 0
    /**
     * The binding saved by record and restored by stopRecord; 0 is the default frame buffer.
     */
    private var previousFrameBuffer = 0
    /**
     * Set only when record uses a viewport; stopRecord disables it and drops it.
     */
    private var viewport: GlViewport? = null

    override val width: Int
        get() = textureWidth

    override val height: Int
        get() = textureHeight

    /** Sets the size; the texture storage follows on the next record. */
    open fun setSize(width: Int, height: Int) {
        // For example, setSize(0, 10000) with a maxTextureSize of 4096 gives a size of 1 x 4096.
        val newWidth = Math.min(Math.max(width, 1), maxTextureSize)
        val newHeight = Math.min(Math.max(height, 1), maxTextureSize)
        // Only the requested size changes here; storage is reallocated later because it no longer
        // matches allocatedWidth and allocatedHeight.
        if (newWidth != textureWidth || newHeight != textureHeight) {
            textureWidth = newWidth
            textureHeight = newHeight
        }
    }

    /**
     * changeSize, prepareFor, attachSource and resize all route to setSize, so the same clamping
     * applies to each.
     */
    fun changeSize(width: Int, height: Int) = setSize(width, height)

    /** Takes the size of [texture]. */
    fun changeSize(texture: GlTexture) = setSize(texture.width, texture.height)

    fun prepareFor(texture: GlTexture) = setSize(texture.width, texture.height)

    /** Takes the size of the texture it is going to process. */
    fun attachSource(source: GlTexture) = setSize(source.width, source.height)

    fun resize(width: Int, height: Int) = setSize(width, height)

    /**
     * Runs when ensureTexture makes a new name, which has no storage; zeroing the allocated size
     * makes ensureFrameBuffer allocate it.
     */
    override fun initTexture(textureHandle: Int) {
        allocatedWidth = 0
        allocatedHeight = 0
    }

    private fun ensureFrameBuffer() {
        val handle = ensureTexture()
        // glTexImage2D with null data allocates uninitialized RGBA bytes; the frame buffer
        // attachment survives reallocating the same name.
        if (allocatedWidth != textureWidth || allocatedHeight != textureHeight) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )
            allocatedWidth = textureWidth
            allocatedHeight = textureHeight
        }
        // The frame buffer is made once and attached to the texture name; onRelease deletes both,
        // so a new name gets a new attachment.
        if (frameBufferHandle == 0) {
            val handles = IntArray(1)
            GLES20.glGenFramebuffers(1, handles, 0)
            frameBufferHandle = handles[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, handle, 0)
        }
    }

    /**
     * Makes the frame buffer the draw target, cleared to [clearColor]; with [useViewport] the
     * viewport covers the whole texture.
     */
    @JvmOverloads
    fun bindFrameBuffer(clearColor: Int = Color.TRANSPARENT, useViewport: Boolean = false) {
        // Unlike startRecord, this always clears and sets the viewport only when asked.
        record(clearColor, true, useViewport)
    }

    fun unbindFrameBuffer() = stopRecord()

    /** Starts drawing into the texture (viewport = texture size); cleared to [clearColor] if [clear]. */
    @JvmOverloads
    fun startRecord(clearColor: Int = Color.TRANSPARENT, clear: Boolean = true) {
        record(clearColor, clear, true)
    }

    fun startRecording() = startRecord()

    fun use(clearColor: Int, clear: Boolean) = startRecord(clearColor, clear)

    private fun record(clearColor: Int, clear: Boolean, useViewport: Boolean) {
        val current = IntArray(1)
        // Saving the current binding lets stopRecord return to whatever target was active, such as
        // an outer texture's frame buffer.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0)
        previousFrameBuffer = current[0]
        ensureFrameBuffer()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        if (useViewport) {
            // Reuses one GlViewport object and sizes it to the texture.
            viewport = (viewport ?: GlViewport()).also {
                it.setSize(textureWidth, textureHeight)
                it.enable(true)
            }
        }
        if (clear) {
            // For example, 0x80FF0000 gives the clear color (1, 0, 0, about 0.502).
            GLES20.glClearColor(
                Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    /** Ends drawing: the draw target before [startRecord] is back, the content counts as new. */
    fun stopRecord() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer)
        viewport?.disable()
        viewport = null
        // Gives the texture a new uid and regenerates mip maps when the min filter uses them.
        notifyTextureChanged()
    }

    fun stopRecording() = stopRecord()

    fun unuse() = stopRecord()

    /**
     * Reads the texture's pixels (RGBA, GL rows bottom-up) into the buffer held by [cache], which
     * gets a new one when it holds none of this size.
     */
    fun readBackPixels(cache: BufferCache<PixelBuffer>): PixelBuffer {
        // The cached buffer is reused only when its dimensions match; otherwise a new one replaces
        // it.
        val pixels = cache.valueOrNull?.takeIf { it.width == textureWidth && it.height == textureHeight }
            ?: PixelBuffer(textureWidth, textureHeight).also {
                cache.clear()
                cache.valueOrNull = it
            }
        val current = IntArray(1)
        // The binding is restored at the end, so reading back does not disturb a record in
        // progress.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0)
        ensureFrameBuffer()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferHandle)
        pixels.buffer.position(0)
        GLES20.glReadPixels(0, 0, pixels.width, pixels.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels.buffer)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, current[0])
        return pixels
    }

    /** Reads the texture's pixels (RGBA, GL rows bottom-up) into a new bitmap. */
    fun toBitmap(): Bitmap {
        // A fresh cache means a new PixelBuffer on every call.
        val pixels = readBackPixels(BufferCache())
        pixels.buffer.position(0)
        val bitmap = Bitmap.createBitmap(pixels.width, pixels.height, Bitmap.Config.ARGB_8888)
        // Rows are copied as read, so the bitmap's top row is the texture's bottom GL row.
        bitmap.copyPixelsFromBuffer(pixels.buffer)
        return bitmap
    }

    /** Draws [region] (in pixels of [source]) of [source] over this whole texture. */
    fun drawTexture(source: GlTexture, region: ly.img.android.pesdk.backend.model.chunk.MultiRect) {
        // Flooring at 1 avoids dividing by zero for an empty source.
        val w = Math.max(source.width, 1).toFloat()
        val h = Math.max(source.height, 1).toFloat()
        // For example, a 200x100 source with region left 50, right 150, top 25 and bottom 75 gives
        // u from 0.25 to 0.75 and v from 0.25 to 0.75.
        val l = region.left / w
        val r = region.right / w
        val t = region.top / h
        val b = region.bottom / h
        regionShape.setTextureShape(floatArrayOf(l, b, r, b, l, t, r, t))
        // The size is not changed here, so the region is stretched over the current size.
        startRecord()
        val program = copyProgram
        program.setExternalInput(source.isExternalTexture())
        regionShape.enable(program)
        // The location is cached on the shared program; resetHandles sets it back to -1 so it is
        // looked up again.
        if (program.imageLocation == -1) program.imageLocation = program.getUniform("u_image")
        source.bindTexture(program.imageLocation, GLES20.GL_TEXTURE0)
        regionShape.draw()
        regionShape.disable()
        stopRecord()
    }

    /**
     * This shape belongs to each instance because drawTexture rewrites its texture coordinates on
     * every call.
     */
    private val regionShape by lazy { GlShape(GlShape.FULL_QUAD_VERTICES, false) }

    override fun onRelease() {
        // Zeroing the allocated size makes a later record allocate storage again after super
        // deletes the name.
        if (frameBufferHandle != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferHandle), 0)
            frameBufferHandle = 0
        }
        allocatedWidth = 0
        allocatedHeight = 0
        super.onRelease()
    }

    companion object {
        /**
         * Shared by all instances and created on first use, which must happen on a thread with a
         * GL context.
         */
        private val copyProgram by lazy { CopyProgram() }
        private val copyShape by lazy { GlShape(GlShape.FULL_QUAD_VERTICES, true) }

        /** Draws [source] into [target] (taking its size). */
        @JvmStatic
        fun copyTexture(target: GlFrameBufferTexture, source: GlTexture) {
            // The target takes the source's clamped size before recording, so the copy fills it.
            target.setSize(source.width, source.height)
            target.startRecord()
            val program = copyProgram
            program.setExternalInput(source.isExternalTexture())
            copyShape.enable(program)
            if (program.imageLocation == -1) program.imageLocation = program.getUniform("u_image")
            source.bindTexture(program.imageLocation, GLES20.GL_TEXTURE0)
            copyShape.draw()
            copyShape.disable()
            target.stopRecord()
        }

        /** Reads [texture] into a bitmap. */
        @JvmStatic
        fun toBitmap(texture: GlFrameBufferTexture): Bitmap = texture.toBitmap()
    }

    /**
     * Samples u_image at the interpolated coordinate and writes it unchanged.
     */
    private class CopyProgram : GlProgram(
        ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE),
        FragmentShader(
            """precision mediump float;
uniform #INPUT_TYPE u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}"""
        )
    ) {
        var imageLocation = -1

        override fun resetHandles() {
            imageLocation = -1
        }
    }
}
