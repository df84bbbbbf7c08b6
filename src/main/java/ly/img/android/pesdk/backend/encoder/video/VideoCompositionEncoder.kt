/*
 * Encodes rendered GL frames, plus optional composition audio, into an MP4 at the output Uri. The
 * constructor builds a VideoMuxer, selects a video codec through DecoderSelector (optionally a
 * rotated one), wraps its input surface in an EglSurface and starts the codec and encoder threads.
 * Each drawFrame draws a texture onto that surface, stamps it with a frame-count-based time and
 * swaps it into the codec, while telling the audio encoder how far to decode. enable must make the
 * EGL context current before drawing, and finish ends both streams, stops the encoders, then the
 * muxer, then releases the surface.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.graphics.Matrix
import android.media.AudioFormat
import android.media.MediaFormat
import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.GLES20
import java.io.IOException
import kotlin.concurrent.withLock
import kotlin.math.roundToLong
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.AudioEncoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.utils.DecoderSelector
import ly.img.android.pesdk.utils.LazyValue

/**
 * VideoCompositionEncoder that uses MediaCodec.
 * AKA `NativeCompositionVideoEncoder`
 *
 *
 * The encoded video is written to the given output Uri, from startTime to endTime.
 *
 */
class VideoCompositionEncoder(
        val stateHandler: StateHandler,
        outputFileUri: Uri,
        width: Int,
        height: Int,
        val frameRate: Int,
        bitrate: Int,
        mimeType: String,
        startTime: Long, endTime: Long,
        keyFrameInterval: Int,
        withoutAudio: Boolean,
        tryRotated: Boolean
) : VideoEncoder {

    val glProgramShapeDraw: LazyValue<GlProgramShapeDraw> = LazyValue { GlProgramShapeDraw() }
    val viewport: LazyValue<GlViewport> = LazyValue { GlViewport() }
    val glShape: LazyValue<GlRect> = LazyValue { GlRect() }
    /** Muxer to collate the video and audio streams into a .mp4.  */
    val muxer: VideoMuxer

    val videoEncoder: NativeCodecEncoder
    val eglSurface: EglSurface
    val audioEncoder: CompositionAudioEncoder?

    val orientation: Int


    init {

        val audioMimeType = "audio/mp4a-latm"
        val sampleRate = 44100
        val inputChannels = 2

        // Stereo 44.1 kHz audio at 128 kbps. It is only used when audio is not disabled.
        val audioFormat = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, audioMimeType)
            setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
            setInteger(MediaFormat.KEY_CHANNEL_COUNT, inputChannels)
            setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO)
            setInteger(MediaFormat.KEY_BIT_RATE, 128000 /* bps */)
        }

        // An IOException from opening the output is rethrown unchecked, so the constructor fails
        // without a checked exception.
        muxer = try {
            VideoMuxer(outputFileUri)
        } catch (e: IOException) {
            throw RuntimeException("MediaMuxer creation failed", e)
        }

        // The unrotated candidate uses width x height with orientation 0. The rotated one swaps
        // them with orientation 90 and replaces it only on a strictly higher score, so a tie keeps
        // the unrotated encoder.
        var selectedAspectRatio = DecoderSelector.createEncoder(
                mimeType,
                width,
                height,
                bitrate,
                frameRate,
                keyFrameInterval,
                0
        )

        if (tryRotated) {
            val alternativeAspectRatio = DecoderSelector.createEncoder(
                    mimeType,
                    height,
                    width,
                    bitrate,
                    frameRate,
                    keyFrameInterval,
                    90
            )
            if (selectedAspectRatio.score < alternativeAspectRatio.score) {
                selectedAspectRatio = alternativeAspectRatio
            }
        }

        // For the rotated choice, the viewport gets the swapped size, e.g. a 1920x1080 request
        // becomes 1080x1920.
        viewport.value.setSize(selectedAspectRatio.width, selectedAspectRatio.height)

        val videoCodec = selectedAspectRatio.codec

        // Create the encoder input surface and the encoder.
        val surface = videoCodec.createInputSurface()
        // The input surface is taken from the codec before codec.start(), as MediaCodec requires
        // for surface input.
        eglSurface = EglSurface(surface)
        // Without a source decoder, the video track is registered only when the encoder thread
        // sees INFO_OUTPUT_FORMAT_CHANGED.
        videoEncoder = NativeCodecEncoder(muxer, videoCodec, startTime, endTime, null)

        if (!withoutAudio) {
            val encoder = AudioEncoder(audioFormat)
            audioEncoder = CompositionAudioEncoder(stateHandler, muxer, encoder, startTime, endTime)
        } else {
            audioEncoder = null
        }

        orientation = selectedAspectRatio.orientation


        // The orientation hint lets players rotate the stored frames back to the intended view.
        muxer.mediaMuxer.setOrientationHint(orientation)

        videoEncoder.codec.start()


        // The codec is started before its draining thread, so dequeueOutputBuffer is never called
        // on an unstarted codec.
        videoEncoder.encoderThread.value.start()

        if (audioEncoder != null) {

            audioEncoder.codec.codec.start()
            audioEncoder.decodeThread.value.start()
            audioEncoder.encodeThread.value.start()
        }

    }

    override fun finish() {

        try {
            // No end-of-input is signalled once the output has already ended. Failures here are
            // only printed, so shutdown continues.
            if (!videoEncoder.endOfStream) {
                videoEncoder.codec.signalEndOfInputStream()
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        audioEncoder?.signalEndOfInputStream()


        // Both encoders stop, and their threads finish writing, before the muxer is stopped below.
        videoEncoder.stop()

        audioEncoder?.stop()

        // Errors from stopping or releasing the muxer are ignored so the surface is still
        // released.
        try {
            muxer.mediaMuxer.apply {
                stop()
                release()
            }
        } catch (e: Exception) {
            // errors while closing the muxer are ignored
        }

        eglSurface.release()
    }


    /**
     * Fast trim is never supported, and fastTrim always throws.
     */
    override fun supportsFastTrim() = false

    override fun fastTrim(): Long {
        throw IllegalAccessException("Video Composition do not support fast trim.")
    }

    /** The last presentation time passed to the encoder  */
    var presentationTimeNs: Long = 0

    /** The totally submitted frames to the encoder  */
    var frameCount: Int = 0

    override fun drawFrame(texture: GlTexture) {
        // Start with a clear screen.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        // Timestamps follow the frame count rather than the wall clock. At 30 fps, frame 3 gets
        // 1e9 / 30 * 3 = 100,000,000 ns, and the first frame gets 0.
        presentationTimeNs = (1000000000L.toFloat() / frameRate * frameCount).roundToLong()

        // The target time is set under the audio encoder's lock, then its decode thread is woken
        // so audio catches up to this video time.
        audioEncoder?.run {
            lock.withLock {
                targetTime = presentationTimeNs
                decodeThread.ifExists { it.wake() }
            }
        }

        // Unrotated output is drawn directly. Otherwise the unit rect is rotated by -orientation
        // around its centre to fit the rotated encoder size.
        if (orientation == 0) {
            val draw = glProgramShapeDraw.value
            draw.use()
            draw.bindImage(texture)
            draw.draw()
        } else {
            val glRect = glShape.value
            val drawWithTexture = glProgramShapeDraw.value

            val glWithTexture = MultiRect.obtainWithInts(0, 0, 1, 1)
            GlRect.setShape(
                    glRect,
                    glWithTexture,
                    Matrix().apply { setRotate(-orientation.toFloat(), 0.5f, 0.5f) },
                    glWithTexture
            )

            glRect.enable(drawWithTexture)
            drawWithTexture.bindImage(texture)
            glRect.draw()
            glRect.disable()

        }

        // The timestamp is attached to the EGL surface before the swap, and the codec uses it as
        // the frame's presentation time.
        EGLExt.eglPresentationTimeANDROID(
                eglSurface.display,
                eglSurface.surface,
                presentationTimeNs
        )


        EglSurface.checkEglError("eglPresentationTimeANDROID")
        // The count rises only after the timestamp was used, so the next frame's time is one frame
        // later.
        frameCount++

        GLES20.glFinish()
        // Swapping buffers hands the finished frame to the encoder's input surface.
        EGL14.eglSwapBuffers(eglSurface.display, eglSurface.surface)


        EglSurface.checkEglError("eglSwapBuffers")
    }

    /**
     * This releases the EGL context so another context can be used until enable is called again.
     */
    override fun disable() {
        eglSurface.context.releaseCurrent()
        viewport.value.disable()
    }


    override fun enable() {
        GLES20.glFinish()
        // Swap interval 0 keeps eglSwapBuffers from waiting on display refresh while encoding.
        eglSurface.context.makeCurrent(true)
        // disable VSync
        EGL14.eglSwapInterval(eglSurface.display, 0)
        viewport.value.enable(true)

    }

}
