package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.UUID

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ConfigParcelable

/**
 * Config asset that declares an audio source, extended for metadata.
 */
@Keep
class AudioTrackAsset : ConfigAsset {
    /**
     * Values of zero or below mean the duration is unknown; fetchDuration treats them as a cue to
     * read the format info again.
     */
    private var durationInSeconds: Int = -1
    /**
     * The audio source of this asset.
     */
    val audioSource: AudioSource
    var title: String? = null
    var artist: String? = null
    private var cover: ImageSource? = null

    /**
     * Resolvers use this class, not the runtime class of the instance, to group assets of this
     * type.
     */
    override val configType: Class<AudioTrackAsset> = AudioTrackAsset::class.java

    /**
     * Builds a random id with the imgly_audio_unknown_ prefix, so two assets made from the same
     * source are never equal by id.
     */
    @JvmOverloads
    constructor(
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : this("imgly_audio_unknown_" + UUID.randomUUID(),
        audioSource,
        title,
        artist,
        durationInSeconds,
        cover)

    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * Returns the artist and fetches it from the metadata if possible
     *
     * @return the artist or an empty string
     */
    fun fetchArtist(): String {
        // A stored artist, even an empty one, is returned as is. Only null leads to a metadata
        // lookup.
        var architectName: String? = artist
        if (architectName == null) {
            if (FETCH_ARTISTS_FROM_METADATA) {
                architectName = audioSource.fetchMetadata().artist
                // Caches the fetched value so later calls skip the metadata read. If the metadata
                // has no artist, the field stays null and the next call reads it again.
                artist = architectName
            }
        }
        return architectName ?: ""
    }

    /**
     * Returns the cover and fetches it if set
     *
     * @return the cover or null
     */
    fun fetchCover(): Bitmap? {
        val imageSource = fetchCoverImageSource()
        return imageSource?.getBitmap()
    }

    /**
     * Returns the cover image source and fetches it if set
     *
     * @return the cover or null
     */
    fun fetchCoverImageSource(): ImageSource? {
        // An explicitly set or already fetched cover always takes priority over the metadata.
        cover?.let { return it }
        if (FETCH_THUMBNAIL_FROM_METADATA) {
            val metadata = audioSource.fetchMetadata()
            // Metadata is used only to test whether a cover exists. The image itself is created
            // from the audio source.
            cover = if (metadata.cover == null) null else ImageSource.create(audioSource)
        }
        return cover
    }

    /**
     * Fetches the duration if possible. Or returns the already set duration.
     *
     * @return the duration in seconds or -1
     */
    fun fetchDuration(): Int {
        // Both -1 and 0 count as unknown, so a stored zero duration is fetched again each time.
        if (durationInSeconds <= 0) {
            // This is gated by the artist flag, not a duration flag, so disabling artist lookup
            // also disables duration lookup.
            if (!FETCH_ARTISTS_FROM_METADATA) {
                return -1
            }
            val metadata = audioSource.fetchFormatInfo()
            // A missing format info is stored as -1, so the fetch is retried on the next call.
            durationInSeconds = metadata?.durationInSeconds ?: -1
        }
        return durationInSeconds
    }

    /**
     * Returns the title and fetches it from the metadata if possible
     *
     * @return the title or an empty string
     */
    fun fetchTitle(): String {
        var title: String? = this.title
        if (title == null) {
            // Title lookup shares the artist flag as well. There is no separate switch for titles.
            if (FETCH_ARTISTS_FROM_METADATA) {
                title = audioSource.fetchMetadata().title
                this.title = title
            }
        }
        return title ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The base fields are written first. The parcel constructor reads fields in exactly this
     * order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(this.audioSource, flags)
        dest.writeString(this.title)
        dest.writeString(this.artist)
        dest.writeInt(this.durationInSeconds)
        dest.writeParcelable(this.cover, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        durationInSeconds = -1
        // Fails with a NullPointerException if the parcel holds no audio source, because
        // audioSource is non-null.
        this.audioSource = parcel.readParcelable(AudioSource::class.java.classLoader)!!
        this.title = parcel.readString()
        this.artist = parcel.readString()
        // This overwrites the -1 set above with the value that was written, which may itself be
        // -1.
        this.durationInSeconds = parcel.readInt()
        this.cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    companion object {
        /**
         * These are global, mutable switches that affect every instance, including assets that
         * already exist.
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA = true
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA = true

        /**
         * Creates an [AudioTrackAsset] with a generated id that is flagged as temporary.
         *
         * @param assetsRegistry The resolver in which this asset is only temporary registered.
         * @param audioSource    The audio source of the audio
         * @param title          The showing title
         * @param artist         The artist name
         * @param durationInSeconds  The duration of the audio, -1 if unknown
         * @param cover          The cover of the audio
         * @return The created asset
         */
        @JvmStatic
        fun createTemporaryAsset(
            assetsRegistry: ConfigParcelable<AudioTrackAsset>?,
            audioSource: AudioSource,
            title: String?,
            artist: String?,
            durationInSeconds: Int,
            cover: ImageSource?
        ): AudioTrackAsset {
            val metadataId = "imgly_audio_unknown_" + UUID.randomUUID()
            return createTemporaryAsset(
                assetsRegistry,
                metadataId,
                audioSource,
                title,
                artist,
                durationInSeconds,
                cover)
        }

        /**
         * Creates an [AudioTrackAsset] that is flagged as temporary.
         *
         * @param assetsRegistry The resolver in which this asset is only temporary registered.
         * @param id             The id of the audio
         * @param audioSource    The audio source of the audio
         * @param title          The showing title
         * @param artist         The artist name
         * @param durationInSeconds  The duration of the audio, -1 if unknown
         * @param cover          The cover of the audio
         * @return The created asset
         */
        @JvmStatic
        fun createTemporaryAsset(
            assetsRegistry: ConfigParcelable<AudioTrackAsset>?,
            id: String,
            audioSource: AudioSource,
            title: String?,
            artist: String?,
            durationInSeconds: Int,
            cover: ImageSource?
        ): AudioTrackAsset {
            val metadataAsset = AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover)
            // Marks the asset as temporary and records the registry that holds it. A null registry
            // still sets the temporary flag.
            metadataAsset.flagAsTemporary(assetsRegistry)
            return metadataAsset
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackAsset> =
            object : Parcelable.Creator<AudioTrackAsset> {
                override fun createFromParcel(source: Parcel): AudioTrackAsset {
                    return AudioTrackAsset(source)
                }

                override fun newArray(size: Int): Array<AudioTrackAsset?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
