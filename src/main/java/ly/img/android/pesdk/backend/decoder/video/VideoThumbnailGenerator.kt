/*
 * Produces thumbnail bitmaps of video frames on a background handler thread by drawing each
 * decoded frame into a GL framebuffer and reading the pixels back. Callers queue requests through
 * requestThumbnail, which groups them into one time-sorted map per video source and posts an empty
 * message to wake the handler. The drain loop serves the first source's map, preferring frames at
 * or after the decoder's current position. requestLock guards the request maps, and
 * captureCacheLock guards the single cached GlVideoCapture, whose GL work runs through the GL
 * thread runner.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import java.io.Closeable
import java.nio.Buffer
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.JvmOverloads
import kotlin.math.max
import kotlin.math.roundToInt
import ly.img.android.opengl.PixelBuffer
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVideoTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Releasable
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.BufferCache
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The only instance comes from acquire, and release goes through the singleton reference instead
 * of freeing state here.
 */
class VideoThumbnailGenerator private constructor() : Releasable {

    companion object {
        private val singletonReference =
            SingletonReference<VideoThumbnailGenerator>(null, { it.internalRelease() }, { VideoThumbnailGenerator() })

        fun acquire(): VideoThumbnailGenerator {
            singletonReference.acquire()
            return singletonReference.value
        }
    }

    /**
     * Fair lock shared by callers adding requests and the processing thread; it guards
     * requestsPerSource and every map inside it.
     */
    private val requestLock = ReentrantLock(true)

    private var frameProcessorThread: HandlerThread
    private var frameProcessorHandler: Handler? = null
    private val captureCacheLock = ReentrantLock()
    /**
     * Holds at most one capture; clearing it runs the callback that releases that capture's GL
     * context.
     */
    private var captureReference = BufferCache<GlVideoCapture> {
        it.releaseGlContextAndForget()
    }
    /**
     * Loops until no source has pending requests or no capture can be made, then returns false.
     */
    private val processRequests: (Message) -> Boolean =
        {
            while (true) {
                val requests = requestLock.withLock {
                    requestsPerSource.firstOrNull()
                } ?: break
                val capture = getCaptureInstance() ?: break
                // Example: with the decoder at 2 s and requests at 1 s and 3 s, 3 s is served
                // first; with only 1 s left, it falls back to 1 s.
                val frame = requestLock.withLock {
                    // Next requested frame at or after the current decoder position, else the first one
                    requests.ceilingEntry(capture.presentationTimeInNano) ?: requests.firstEntry()
                } ?: continue

                val request = frame.value
                // A canceled request is still processed so it leaves the map, but it gets the
                // empty bitmap instead of a decode.
                val bitmap = if (request.canceled) {
                    BitmapConstants.EMPTY_BITMAP
                } else {
                    capture.getThumbnail(
                        request.videoSource,
                        request.timeInNanoseconds,
                        request.width,
                        request.height
                    ) ?: BitmapConstants.EMPTY_BITMAP
                }

                // Request Done
                requestLock.withLock {
                    request.result = bitmap
                    requests.remove(request.timeInNanoseconds)
                    if (requests.isEmpty()) requestsPerSource.remove(requests)
                }

                // The callback runs after requestLock is released, so caller code never runs while
                // holding it.
                if (!request.canceled)
                    request.triggerCallback()
            }
            false
        }

    init {
        // The handler is bound to this thread's looper, so every processRequests pass runs on the
        // "video decoder" thread.
        frameProcessorThread = HandlerThread("video decoder").apply { start() }
        frameProcessorHandler = Handler(frameProcessorThread.looper, processRequests)
    }


    /**
     * A source's map is found by the videoSource of its first entry and is removed once it becomes
     * empty.
     */
    private var requestsPerSource: LinkedList<TreeMap<Long, FrameRequest>> = LinkedList()

    /**
     * When a request with a different callback arrives for the same source and time, it replaces
     * this one in the queue and keeps it as pairRequest, so one decode serves both.
     */
    class FrameRequest(
        val videoSource: VideoSource,
        val timeInNanoseconds: Long,
        private val ownWidth:Int,
        private val ownHeight:Int,

        internal var callback: ((FrameRequest) -> Unit)?,
        internal var pairRequest: FrameRequest? = null,
        var payload: Long = 0

    ) : Closeable {

        // With a pair, the request counts as canceled only when both it and its pair are;
        // otherwise the frame is still needed.
        var canceled: Boolean = false
            get() = pairRequest?.let { pair ->
                pair.canceled && field
            } ?: field

        // A paired request decodes at the larger of the two sizes, e.g. own 256 and pair 512 give
        // 512; once both are canceled, the pair's size is used.
        val width: Int
            get() = pairRequest?.let {pair ->
                if (canceled) pair.width else max(pair.width, ownWidth)
            } ?: ownWidth

        val height: Int
            get() = pairRequest?.let {pair ->
                if (canceled) pair.height else max(pair.height, ownHeight)
            } ?: ownHeight

        // The setter forwards the bitmap down the pair chain, so every linked request receives the
        // same result.
        var result: Bitmap = BitmapConstants.EMPTY_BITMAP
            set(value) {
                field = value
                pairRequest?.let {
                    it.result = value
                }
            }

        override fun close() {
            canceled = true
        }

        // Identity is source plus time only, the same key the per-source maps use; size, callback
        // and payload are ignored.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FrameRequest

            if (videoSource != other.videoSource) return false
            if (timeInNanoseconds != other.timeInNanoseconds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = videoSource.hashCode()
            result = 31 * result + timeInNanoseconds.hashCode()
            return result
        }

        // The pair's callback fires first, then this one unless canceled, and the callback is
        // nulled after it runs.
        internal fun triggerCallback() {
            pairRequest?.triggerCallback()

            if (!canceled) {
                callback!!.invoke(this@FrameRequest)
                callback = null
            }
        }
    }

    /**
     * Holds the decoder-fed video texture and a framebuffer texture used to scale, rotate and read
     * back one frame; releaseLock and isNotReleased stop any texture work after onRelease.
     */
    inner class GlVideoCapture : GlObject() {
        val videoTexture = GlVideoTexture(0)
        val copyTexture = GlFrameBufferTexture(1, 1)

        private val bufferCache = BufferCache<PixelBuffer>()
        /**
         * getThumbnail compares this with its own source to detect that another call switched the
         * source midway.
         */
        private var currentVideoSource: VideoSource? = null
        var isNotReleased = true
        val releaseLock = ReentrantLock(true)

        init {
            videoTexture.setTextureParameter(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
            )
            copyTexture.setTextureParameter(
                GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
            )
        }

        fun ensureSource(source: VideoSource) = releaseLock.withLock {
            if (isNotReleased) {
                currentVideoSource = source
                videoTexture.init(source)
            }
        }


        /**
         * The result keeps the aspect ratio and only shrinks. The side needing less scaling
         * matches the request, so the output covers the requested box: 1920x1080 into 512x512
         * gives 910x512 (1920*512/1080 rounded). max(...,1f) keeps a zero request from dividing by
         * zero, and the result is null once released.
         */
        fun getBitmap(width: Int, height: Int): Bitmap? = ThreadUtils.getGlThreadRunner().runOnGlThread {
            releaseLock.withLock {
                if (isNotReleased) {
                    val widthHeightArray = intArrayOf(videoTexture.width, videoTexture.height)
                    // Should we scale the texture?
                    if (widthHeightArray[0] > width || widthHeightArray[1] > height) {
                        // to which side is the scaling less?
                        if (widthHeightArray[0] / max(width.toFloat(), 1f) <=
                            widthHeightArray[1] / max(height.toFloat(), 1f)
                        ) {
                            // scale height to fit width
                            val div = widthHeightArray[0]
                            widthHeightArray[0] = width
                            widthHeightArray[1] =
                                ((widthHeightArray[1] * width).toDouble() / div).roundToInt()

                        } else {
                            // scale width to fit height
                            val div = widthHeightArray[1]
                            widthHeightArray[1] = height
                            widthHeightArray[0] = ((widthHeightArray[0] *
                                    height).toDouble() / div).roundToInt()
                        }
                    }


                    // Render the rotation back to normal
                    val textureCopyCoords: MultiRect
                    // At 90 or 270 degrees, the copy target gets swapped width and height, and the
                    // source rect is given as height by width.
                    if (videoTexture.orientation % 180 != 0) {
                        copyTexture.setSize(widthHeightArray[1], widthHeightArray[0])
                        textureCopyCoords = MultiRect.obtainWithInts(
                            0, 0,
                            videoTexture.height, videoTexture.width
                        )
                    } else {
                        copyTexture.setSize(widthHeightArray[0], widthHeightArray[1])
                        textureCopyCoords = MultiRect.obtainWithInts(
                            0, 0,
                            videoTexture.width, videoTexture.height
                        )
                    }
                    copyTexture.drawTexture(videoTexture, textureCopyCoords)
                    // The rect comes from obtainWithInts, so it is recycled as soon as the draw is
                    // done.
                    textureCopyCoords.recycle()


                    // Read data
                    val bitmapAsByteBuffer = copyTexture.readBackPixels(bufferCache)
                    val bitmap = Bitmap.createBitmap(
                        bitmapAsByteBuffer.width, bitmapAsByteBuffer.height, Bitmap.Config.ARGB_8888
                    )
                    // The position is reset to 0 so the copy starts at the first read-back pixel.
                    bitmap.copyPixelsFromBuffer((bitmapAsByteBuffer.buffer as Buffer).position(0))
                    bitmap
                } else null
            }
        }

        /**
         * Converts the last upload time from microseconds to nanoseconds; the processing loop uses
         * it to pick the next request.
         */
        val presentationTimeInNano: Long
            get() = videoTexture.prevUploadTimeUs * 1000

        fun getThumbnail(
            source: VideoSource,
            timeInNano: Long,
            width: Int,
            height: Int
        ): Bitmap? {
            ensureSource(source)
            waitForNextFame(timeInNano)
            val bitmap = getBitmap(width, height)
            // If another call changed the source during the seek or read, the bitmap may be from
            // the wrong video, so the whole sequence is retried; an exception during the retry
            // gives null.
            return if (source != currentVideoSource) {
                try {
                    getThumbnail(source, timeInNano, width, height)
                } catch (e: Exception) {
                    null
                }
            } else bitmap
        }

        fun waitForNextFame(timeInNano: Long) = releaseLock.withLock {
            if (isNotReleased)
                videoTexture.seekTo(timeInNano)
        }

        /**
         * The flag is cleared under releaseLock, so a waiting seek or read sees it and skips
         * texture work; clearing the cache lets the next request build a fresh capture.
         */
        override fun onRelease() {
            releaseLock.withLock {
                isNotReleased = false
                captureCacheLock.withLock {
                    captureReference.clear()
                }
                videoTexture.releaseGlContext()
                copyTexture.releaseGlContext()
            }
        }
    }

    /**
     * If the GL runner gives no instance, the labelled return makes the whole call return null,
     * which ends the processing loop.
     */
    private fun getCaptureInstance() = captureCacheLock.withLock loop@{
        captureReference.getWithCallback {
            if (it == null) {
                val videoCaptureInstance = ThreadUtils.getGlThreadRunner().runOnGlThread {
                    GlVideoCapture()
                } ?: return@loop null
                captureReference.valueOrNull = videoCaptureInstance
                videoCaptureInstance
            } else {
                it
            }
        }
    }

    /**
     * Defaults are width 512, height equal to width and payload 0; the returned Closeable is the
     * request itself, so closing it cancels the request.
     */
    @JvmOverloads
    fun requestThumbnail(
        videoSource: VideoSource,
        timeInNanoseconds: Long,
        thumbnailWidth: Int = 512,
        thumbnailHeight: Int = thumbnailWidth,
        payload: Long = 0,
        callback: (request: FrameRequest) -> Unit
    ): Closeable {
        val request = FrameRequest(
            videoSource,
            timeInNanoseconds,
            thumbnailWidth,
            thumbnailHeight,
            callback,
            payload = payload
        )
        requestThumbnail(request)
        return request
    }

    fun requestThumbnail(
        request: FrameRequest
    ) {
        requestLock.withLock {
            val requests =
                requestsPerSource.find {
                    it.firstEntry()?.value?.videoSource == request.videoSource
                } ?: TreeMap<Long, FrameRequest>().also { requestsPerSource.add(it) }
            // put returns any request already queued at this time. With a different callback, that
            // request becomes the new one's pair; with the same callback, it is un-canceled and
            // dropped from the map.
            requests.put(request.timeInNanoseconds, request)
                ?.let { pairedRequest ->
                    if (pairedRequest.callback != request.callback) {
                        // Link the new request to the replaced one
                        request.pairRequest = pairedRequest
                    } else {
                        pairedRequest.canceled = false
                    }
                }
        }

        triggerProcessing()
    }

    /**
     * Posts message 0 only when none is pending, because one pass drains every queued request.
     */
    private fun triggerProcessing() {
        frameProcessorHandler?.let { handler ->
            if (!handler.hasMessages(0)) handler.sendEmptyMessage(0)
        }
    }

    fun finalize() = internalRelease()

    override fun close() = release()

    override fun release() {
        singletonReference.forceDestroy()
    }

    /**
     * Clearing the cache releases the capture's GL context through the cache callback; finalize
     * also ends up here.
     */
    internal fun internalRelease() {
        captureReference.clear()
    }

}
