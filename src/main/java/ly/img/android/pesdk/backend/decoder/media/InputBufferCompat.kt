package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec

import java.nio.ByteBuffer

import ly.img.android.pesdk.backend.encoder.AudioEncoder

/**
 * Gives indexed access to the input buffers of a [MediaCodec].
 * A negative index yields no buffer.
 */
class InputBufferCompat(var currentDecoder: MediaCodec) {

    operator fun get(index: Int): ByteBuffer? {
        // MediaCodec signals "no buffer available" with a negative index, so it is mapped to null
        // here instead of being passed to the codec.
        return if (index >= 0) currentDecoder.getInputBuffer(index) else null
    }

    constructor(audioCodec: AudioEncoder) : this(audioCodec.codec)
}
