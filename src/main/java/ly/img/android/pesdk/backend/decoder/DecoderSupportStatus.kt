/*
 * Ranks what is known about reading a media file, keeping container support apart from codec
 * support; positiveStatus is false only for the two UNSUPPORTED values.
 */
package ly.img.android.pesdk.backend.decoder

/**
 * How far a media file can be read on this device: the container (extractor) and the codec.
 */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_SUPPORTED,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED;

    /** Whether the media is not known to be unreadable. */
    val positiveStatus: Boolean
        get() = this != CONTAINER_UNSUPPORTED && this != CODEC_UNSUPPORTED
}
