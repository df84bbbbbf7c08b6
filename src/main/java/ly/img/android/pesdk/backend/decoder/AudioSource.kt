/*
 * Wraps an audio file, given either as a uri or as a raw resource, and reads it through Android's
 * media classes. `setDataSource` sends both extractor and metadata retriever setup through one
 * rule: a raw resource is opened as a file descriptor, a plain or file uri by its path, and any
 * other uri through the app context. Tags and cover are read once and cached until `release`,
 * while the first audio track's format is probed once and cached for good. Both reads are
 * synchronized on the instance. Equality, hashing and parcelling use only the uri and resource id.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.nio.ByteOrder
import ly.img.android.SdkUtils

/**
 * An audio file (or the sound of a video) given by an uri or a raw resource, read through Android's
 * [MediaExtractor] and [MediaMetadataRetriever].
 */
class AudioSource private constructor(
    private val uri: Uri?,
    private val resourceId: Int
) : Parcelable {

    /** Tags of the file. */
    class Metadata(
        @JvmField val title: String?,
        @JvmField val artist: String?,
        @JvmField val cover: Bitmap?
    )

    /** The format of the first audio track. */
    class FormatInfo(
        @JvmField val sampleRate: Int,
        @JvmField val channelCount: Int,
        @JvmField val durationInNano: Long,
        @JvmField val mimeType: String?,
        @JvmField val trackIndex: Int
    ) {
        /**
         * `durationInNano` is -1 when the format has no duration, and this property then gives 0
         * through integer division. For example, 3,500,000,000 ns gives 3 seconds, because the
         * fraction is cut off.
         */
        val durationInSeconds: Int
            get() = (durationInNano / 1_000_000_000L).toInt()
    }

    private var metadata: Metadata? = null
    private var formatInfo: FormatInfo? = null
    private var formatFetched = false

    private val context: Context
        get() = SdkUtils.getAppContext()

    /**
     * A null uri means the source is a raw resource. Its descriptor is opened and then closed by
     * `use` as soon as `setFd` returns.
     */
    private fun <T> setDataSource(target: T, set: T.(Uri) -> Unit, setFd: T.(android.content.res.AssetFileDescriptor) -> Unit) {
        if (uri == null) {
            context.resources.openRawResourceFd(resourceId).use { target.setFd(it) }
        } else {
            target.set(uri)
        }
    }

    /** A new extractor on the file, or null when it cannot be read. Callers release it. */
    fun createMediaExtractor(): MediaExtractor? {
        val extractor = MediaExtractor()
        return try {
            setDataSource(extractor, {
                // A uri with no scheme, or a file uri, is read by path; any other uri is resolved
                // through the app context with no extra headers.
                if (it.scheme == null || it.scheme == ContentResolver.SCHEME_FILE) setDataSource(it.path!!) else setDataSource(context, it, null)
            }, { setDataSource(it.fileDescriptor, it.startOffset, it.length) })
            extractor
        } catch (e: Exception) {
            // A failed setup releases the native extractor before returning null, so a caller is
            // only ever handed a working extractor.
            extractor.release()
            null
        }
    }

    /** Title, artist and cover art of the file, read once; empty where the file has none. */
    @Synchronized
    fun fetchMetadata(): Metadata {
        // Once read, the tags are cached, and they stay cached until `release` clears them.
        metadata?.let { return it }
        val retriever = MediaMetadataRetriever()
        val result = try {
            setDataSource(retriever, {
                if (it.scheme == null || it.scheme == ContentResolver.SCHEME_FILE) setDataSource(it.path!!) else setDataSource(context, it)
            }, { setDataSource(it.fileDescriptor, it.startOffset, it.length) })
            Metadata(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            )
        } catch (e: Exception) {
            // A failed read is cached as empty tags too, so it is not retried until `release`.
            Metadata(null, null, null)
        } finally {
            // The retriever is released on success and on failure alike.
            retriever.release()
        }
        metadata = result
        return result
    }

    /** The format of the first audio track, or null when the source holds none. */
    @Synchronized
    fun fetchFormatInfo(): FormatInfo? {
        if (!formatFetched) {
            // The flag is set before probing, so a source that cannot be opened or has no audio
            // track is never probed again. Later calls then return null at once.
            formatFetched = true
            val extractor = createMediaExtractor() ?: return null
            try {
                for (index in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(index)
                    // The first track whose MIME type begins with "audio/" wins, so the audio
                    // track of a video is found after any video track.
                    if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                        formatInfo = FormatInfo(
                            format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
                            if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) * 1000 else -1L,
                            format.getString(MediaFormat.KEY_MIME),
                            index
                        )
                        break
                    }
                }
            } finally {
                // The extractor is released whether the track loop finishes, breaks or throws.
                extractor.release()
            }
        }
        return formatInfo
    }

    /** Frees the cached cover. */
    fun release() {
        // Only the tags are dropped, so the next `fetchMetadata` reads the file again. The cached
        // format is kept.
        metadata = null
    }

    /**
     * Two sources are equal when they have the same uri and the same resource id. A uri-based
     * source always has resource id 0.
     */
    override fun equals(other: Any?): Boolean = other is AudioSource && other.uri == uri && other.resourceId == resourceId

    /**
     * The hash combines the same two fields that `equals` compares, so equal sources hash alike.
     */
    override fun hashCode(): Int = 31 * (uri?.hashCode() ?: 0) + resourceId

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The uri is written before the resource id, and `createFromParcel` reads them back in
        // that same order.
        dest.writeParcelable(uri, flags)
        dest.writeInt(resourceId)
    }

    companion object {
        /** The byte order of 16 bit PCM samples as MediaCodec reads and writes them. */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.nativeOrder()

        @JvmField
        val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
            // The uri is read with `Uri`'s class loader, and then the resource id is read.
            override fun createFromParcel(source: Parcel) = AudioSource(source.readParcelable(Uri::class.java.classLoader), source.readInt())
            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun create(uri: Uri): AudioSource = AudioSource(uri, 0)

        @JvmStatic
        fun create(resourceId: Int): AudioSource = AudioSource(null, resourceId)

        /** The sound track of a video. */
        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource = AudioSource(videoSource.getUri(), 0)
    }
}
