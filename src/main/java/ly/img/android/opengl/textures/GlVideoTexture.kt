/*
 * Ties a video decoder to an external surface texture. init swaps in a NativeVideoDecoder for a
 * new source, requestFrame and seekTo have it decode into frameTexture's surface, and bindTexture
 * hands out frameTexture in place of this object's own 2D name. uploadLock serialises decoder
 * changes, decoding and release. The decoder's callback records the frame's presentation time and
 * marks the source ready.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder

/**
 * A texture showing the frames of a video: the video is decoded into the surface of an external
 * OES texture ([frameTexture], backed by a SurfaceTexture). [init] connects a [VideoSource],
 * [seekTo]/[requestFrame] decode the frame at a time (in nanoseconds); [sourceReady] tells whether
 * a frame has arrived since the source was set. [size] is the texture side until a source tells
 * its frame size.
 */
open class GlVideoTexture(size: Int) : GlTexture(GLES20.GL_TEXTURE_2D) {

    /** The texture the decoder renders into. */
    @JvmField val frameTexture = SurfaceBackedTexture()

    /** Guards the source fields while the decoder uploads a frame. */
    @JvmField val uploadLock = ReentrantLock(true)

    /** Whether a frame of the current source has arrived. */
    @Volatile var sourceReady = false

    /** The source the decoder was made for. */
    var prevDecoderSrc: VideoSource? = null

    /** The presentation time (in microseconds) of the last frame uploaded, negative before any. */
    var prevUploadTimeUs = -1L

    /** The decoder of the current source, null before [init]. */
    var decoder: NativeVideoDecoder? = null

    /** The rotation of the video frames in degrees. */
    var orientation = 0
        private set

    /** The frame size of the video (the texture size). */
    var tWidth = size
        private set
    var tHeight = size
        private set

    override val width: Int
        get() = tWidth

    override val height: Int
        get() = tHeight

    override fun isExternalTexture() = frameTexture.isExternalTexture()

    override fun setFilterMode(min: Int, mag: Int, wrapS: Int, wrapT: Int) {
        super.setFilterMode(min, mag, wrapS, wrapT)
        // Both textures get the parameters, so the frame texture that is actually bound matches
        // the values stored here.
        frameTexture.setFilterMode(min, mag, wrapS, wrapT)
    }

    /** Connects [source]: a new decoder rendering into the frame texture's surface. */
    fun init(source: VideoSource) {
        uploadLock.withLock {
            // The same source with an existing decoder is a no-op; after a failed decoder
            // creation, the next init with that source tries again.
            if (prevDecoderSrc == source && decoder != null) return
            sourceReady = false
            prevDecoderSrc = source
            prevUploadTimeUs = -1L
            // Without format info, the previous size and orientation stay.
            source.fetchFormatInfo()?.let {
                orientation = it.rotation
                tWidth = it.width
                tHeight = it.height
                frameTexture.setBufferSize(it.width, it.height)
            }
            decoder?.let { old ->
                decoder = null
                old.release()
            }
            // The texture name is made first, so frameTexture.surface is read after ensureTexture
            // has run.
            frameTexture.ensureTexture()
            decoder = try {
                NativeVideoDecoder(source).also { it.surface = frameTexture.surface }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /** Decodes the frame shown at [timeNanos]; false when no frame could be decoded. */
    fun requestFrame(timeNanos: Long): Boolean = uploadLock.withLock {
        val decoder = decoder ?: return false
        // Truncates to microseconds: 33_366_666 ns becomes 33_366 µs. The Boolean result is the
        // one decodeFrameAt returns.
        val timeUs = TimeUnit.NANOSECONDS.toMicros(timeNanos)
        decoder.decodeFrameAt(timeUs) {
            prevUploadTimeUs = it.presentationTimeUs
            sourceReady = true
        }
    }

    /** Moves the video to [timeNanos], decoding the frame there unless it is the one uploaded last. */
    fun seekTo(timeNanos: Long) {
        // Skips only when the microsecond value matches the last presentation time exactly; the
        // initial -1 never matches a time of 0 or later.
        if (TimeUnit.NANOSECONDS.toMicros(timeNanos) != prevUploadTimeUs) {
            requestFrame(timeNanos)
        }
    }

    /**
     * Binds the external frame texture, never this object's own name, so shaders must sample it
     * the way isExternalTexture reports.
     */
    override fun bindTexture(uniformLocation: Int, textureUnit: Int) {
        frameTexture.bindTexture(uniformLocation, textureUnit)
    }

    override fun onRelease() {
        // The decoder is released under the lock so that no decode is running during release; then
        // the frame texture's GL objects go, and finally this object's name.
        uploadLock.withLock {
            decoder?.let { old ->
                decoder = null
                old.release()
            }
        }
        frameTexture.releaseGlContext()
        super.onRelease()
    }
}
