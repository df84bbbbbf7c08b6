package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec

import java.nio.ByteBuffer

import ly.img.android.pesdk.backend.encoder.AudioEncoder

/**
 * Gives indexed access to the output buffers of a [MediaCodec].
 */
class OutputBufferCompat(private val decoder: MediaCodec) {

    operator fun get(index: Int): ByteBuffer? {
        // Unlike the input side, the index is passed through unchecked; callers must hand in an
        // index the codec returned for output.
        return decoder.getOutputBuffer(index)
    }

    constructor(audioCodec : AudioEncoder) : this(audioCodec.codec)

}
