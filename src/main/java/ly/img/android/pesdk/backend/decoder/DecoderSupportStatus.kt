package ly.img.android.pesdk.backend.decoder

/**
 * How far a media file can be read on this device: the container (extractor) and the codec.
 */
enum class DecoderSupportStatus {
    UNKNOWN,
    CONTAINER_SUPPORTED,
    CONTAINER_UNSUPPORTED,
    CODEC_SUPPORTED,
    CODEC_UNSUPPORTED
}
