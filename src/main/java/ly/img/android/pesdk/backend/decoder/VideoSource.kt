/*
 * Names a video by uri or raw resource id and opens it on demand, for each caller, with a
 * MediaExtractor or a MediaMetadataRetriever through one shared setDataSource helper.
 * fetchFormatInfo reads the first video track once and caches the result, and isValidMediaFile and
 * fetchBitrate build on it. Equality and parcelling use only the type, uri and resource id, and
 * static helpers convert between frame counts and nanosecond durations.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.ImageSize
import kotlin.math.roundToLong

/**
 * A video given by an uri or a raw resource, read through Android's [MediaExtractor] and [MediaMetadataRetriever].
 */
class VideoSource private constructor(
    @JvmField val sourceType: SOURCE_TYPE,
    private val uri: Uri?,
    private val resourceId: Int
) : Parcelable {

    /**
     * EMPTY has no video: extractor and retriever calls on it return null at once, and create(0)
     * also gives EMPTY.
     */
    enum class SOURCE_TYPE { EMPTY, URI, RESOURCE }

    /** The format of the first video track, read once. */
    class FormatInfo(
        @JvmField val width: Int,
        @JvmField val height: Int,
        @JvmField val rotation: Int,
        @JvmField val frameRate: Int,
        @JvmField val durationInNano: Long,
        @JvmField val mimeType: String,
        @JvmField val bitRate: Int,
        @JvmField val trackIndex: Int,
        /** The format as the extractor or codec gave it. */
        @JvmField val native: MediaFormat,
        @JvmField val cropLeft: Int,
        @JvmField val cropTop: Int,
        @JvmField val cropRight: Int,
        @JvmField val cropBottom: Int,
        /** The largest sample of the track in bytes. */
        @JvmField val bufferSize: Int
    ) {
        /** The size as shown, with the rotation applied. */
        val size: ImageSize
            get() = if (rotation % 180 == 0) ImageSize(width, height, 0) else ImageSize(height, width, 0)

        val durationInUs: Long
            get() = durationInNano / 1000
    }

    private var formatInfo: FormatInfo? = null
    /**
     * Set before reading, so a source that fails or has no video track is not read again; neither
     * cache field is parcelled, so a copy read from a Parcel fetches afresh.
     */
    private var formatFetched = false

    /**
     * Taken from the app context on each use, so the source holds no Context of its own.
     */
    private val context: Context
        get() = SdkUtils.getAppContext()

    /** The uri of the video; a resource is named by its android.resource uri. */
    fun getUri(): Uri? = uri ?: if (resourceId != 0) Decoder.resourceToUri(context.resources, resourceId) else null

    /**
     * Generic over MediaExtractor and MediaMetadataRetriever, which share no data-source type. A
     * resource is opened as an AssetFileDescriptor, passed by offset and length, and closed again
     * when setFd returns; any other type is handed the uri.
     */
    private fun <T> setDataSource(extractor: T, set: T.(Uri) -> Unit, setFd: T.(android.content.res.AssetFileDescriptor) -> Unit) {
        if (sourceType == SOURCE_TYPE.RESOURCE) {
            context.resources.openRawResourceFd(resourceId).use { extractor.setFd(it) }
        } else {
            extractor.set(uri!!)
        }
    }

    /** A new extractor on the video, or null when it cannot be read. Callers release it. */
    fun createMediaExtractor(): MediaExtractor? {
        if (sourceType == SOURCE_TYPE.EMPTY) return null
        val extractor = MediaExtractor()
        return try {
            setDataSource(extractor, {
                // A uri without a scheme or with the file scheme is read as a path; any other
                // scheme goes through the content resolver of the app context.
                if (it.scheme == null || it.scheme == ContentResolver.SCHEME_FILE) setDataSource(it.path!!) else setDataSource(context, it, null)
            }, { setDataSource(it.fileDescriptor, it.startOffset, it.length) })
            extractor
        } catch (e: Exception) {
            // A source that can't be opened releases its native extractor here and reports null
            // instead of throwing.
            extractor.release()
            null
        }
    }

    /**
     * Runs block on a freshly opened retriever; an exception from opening or from block gives
     * null, and the retriever is released on every path.
     */
    private fun <T> withRetriever(block: (MediaMetadataRetriever) -> T): T? {
        if (sourceType == SOURCE_TYPE.EMPTY) return null
        val retriever = MediaMetadataRetriever()
        return try {
            setDataSource(retriever, {
                if (it.scheme == null || it.scheme == ContentResolver.SCHEME_FILE) setDataSource(it.path!!) else setDataSource(context, it)
            }, { setDataSource(it.fileDescriptor, it.startOffset, it.length) })
            block(retriever)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /** The format of the first video track, or null when the source holds none. */
    @Synchronized
    fun fetchFormatInfo(): FormatInfo? {
        // The flag and the synchronized method together let only the first call, on any thread,
        // read the file.
        if (!formatFetched) {
            formatFetched = true
            val extractor = createMediaExtractor()
            if (extractor != null) {
                try {
                    for (index in 0 until extractor.trackCount) {
                        val format = extractor.getTrackFormat(index)
                        // The first track whose MIME type starts with video/ wins; audio and other
                        // tracks are skipped.
                        if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                            formatInfo = parseFormatInfo(format, index)
                            break
                        }
                    }
                } finally {
                    // Released even when parsing throws; formatFetched is already true then, so
                    // later calls return null.
                    extractor.release()
                }
            }
        }
        return formatInfo
    }

    /** The bit rate of the video in bits per second, or -1 when unknown. */
    fun fetchBitrate(): Int =
        fetchFormatInfo()?.bitRate?.takeIf { it > 0 }
            ?: withRetriever { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull() }
            ?: -1

    /** True if the source holds a video track. */
    fun isValidMediaFile(): Boolean = fetchFormatInfo() != null

    override fun equals(other: Any?): Boolean =
        other is VideoSource && other.sourceType == sourceType && other.uri == uri && other.resourceId == resourceId

    override fun hashCode(): Int = 31 * (uri?.hashCode() ?: 0) + resourceId

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as ordinal, uri, resource id; createFromParcel reads them in the same order, so
        // reordering SOURCE_TYPE or these writes changes what a parcel means.
        dest.writeInt(sourceType.ordinal)
        dest.writeParcelable(uri, flags)
        dest.writeInt(resourceId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(source: Parcel) = VideoSource(
                SOURCE_TYPE.values()[source.readInt()],
                source.readParcelable(Uri::class.java.classLoader),
                source.readInt()
            )

            override fun newArray(size: Int): Array<VideoSource?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun create(uri: Uri): VideoSource = VideoSource(SOURCE_TYPE.URI, uri, 0)

        @JvmStatic
        fun create(resourceId: Int): VideoSource = VideoSource(if (resourceId == 0) SOURCE_TYPE.EMPTY else SOURCE_TYPE.RESOURCE, null, resourceId)

        /** A source without a video. */
        @JvmStatic
        fun createEmpty(): VideoSource = VideoSource(SOURCE_TYPE.EMPTY, null, 0)

        /** Reads the video format a decoder or extractor reports. */
        @JvmStatic
        fun parseFormatInfo(format: MediaFormat, trackIndex: Int): FormatInfo {
            fun int(key: String, default: Int) = if (format.containsKey(key)) format.getInteger(key) else default
            val width = int(MediaFormat.KEY_WIDTH, 0)
            val height = int(MediaFormat.KEY_HEIGHT, 0)
            // Missing keys get defaults: 30 fps, a duration of -1, a crop covering the whole frame
            // with inclusive right and bottom edges, and a buffer of width × height × 3 / 2 bytes
            // (1920 × 1080 gives 3,110,400), at least 1. The duration key holds microseconds,
            // multiplied by 1000 into nanoseconds.
            return FormatInfo(
                width = width,
                height = height,
                rotation = int(MediaFormat.KEY_ROTATION, 0),
                frameRate = int(MediaFormat.KEY_FRAME_RATE, 30),
                durationInNano = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) * 1000 else -1L,
                mimeType = format.getString(MediaFormat.KEY_MIME) ?: "",
                bitRate = int(MediaFormat.KEY_BIT_RATE, -1),
                trackIndex = trackIndex,
                native = format,
                cropLeft = int("crop-left", 0),
                cropTop = int("crop-top", 0),
                cropRight = int("crop-right", width - 1),
                cropBottom = int("crop-bottom", height - 1),
                bufferSize = int(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 3 / 2).coerceAtLeast(1)
            )
        }

        /** The duration of the given number of frames at the frame rate, in nanoseconds. */
        @JvmStatic
        fun framesDurationInNano(frames: Int, frameRate: Int): Long = (frames * 1_000_000_000.0 / frameRate).roundToLong()

        /** The number of whole frames in the duration. */
        @JvmStatic
        fun durationInNanoToFrame(durationInNano: Long, frameRate: Int): Int = (durationInNano * frameRate / 1_000_000_000L).toInt()

        /** The duration cut down to the start of its frame. */
        @JvmStatic
        fun durationSnapToFrame(durationInNano: Long, frameRate: Int): Long =
            framesDurationInNano(durationInNanoToFrame(durationInNano, frameRate), frameRate)
    }
}
