/*
 * Exposes a decoded sample's offset, size, flags and presentation time as mutable properties.
 */
package ly.img.android.pesdk.backend.decoder

/**
 * Where a decoded sample lies in its buffer and when it is shown (the fields of [android.media.MediaCodec.BufferInfo]).
 */
interface BufferInfo {
    var size: Int
    var flags: Int
    var offset: Int
    var presentationTimeUs: Long
}
