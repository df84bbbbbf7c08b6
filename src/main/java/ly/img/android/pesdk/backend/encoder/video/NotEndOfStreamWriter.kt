package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import ly.img.android.pesdk.backend.decoder.BufferInfo
import kotlin.jvm.internal.Ref

/**
 * Submits raw sample data to the encoder input, shifted by the encoder's start offset.
 *
 * Samples at or after the encoder's end time are flagged as end of stream.
 */
private class NotEndOfStreamWriter(
        private val encoder: NativeCodecEncoder,
        private val presentationTimeInNanoseconds: Ref.LongRef
) : Function2<BufferInfo, ByteArray, Unit> {

    override operator fun invoke(sourceInfo: BufferInfo, rawData: ByteArray) {
        try {

            // This waits up to 500 ms, given in microseconds, for an input buffer. If none becomes
            // free, the sample is silently lost.
            val inputBufferIndex = encoder.codec.dequeueInputBuffer((500 * 1000).toLong())
            if (inputBufferIndex >= 0) {
                val inputBuffer = encoder.inputBuffers.value[inputBufferIndex]
                if (inputBuffer != null) {
                    inputBuffer.clear()
                    inputBuffer.put(rawData)


                    // The start offset is given in nanoseconds but codec times are in
                    // microseconds, so the offset is converted before subtracting. The shifted
                    // time is written to presentationTimeInNanoseconds even when the sample is
                    // dropped.
                    val presentationTimeUs = sourceInfo.presentationTimeUs - encoder.startOffsetNs / 1000L
                    presentationTimeInNanoseconds.element = sourceInfo.presentationTimeUs * 1000 - encoder.startOffsetNs

                    // Samples before the start offset are never queued; their dequeued input
                    // buffer is returned to the codec empty.
                    if (presentationTimeUs < 0) {
                        // drop it
                        encoder.codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0)
                    } else {
                        // The end check uses the unshifted source time against endTimeNs.
                        if (sourceInfo.presentationTimeUs * 1000 >= encoder.endTimeNs) {
                            sourceInfo.flags = sourceInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        }

                        encoder.codec.queueInputBuffer(
                                inputBufferIndex,
                                0,
                                rawData.size,
                                presentationTimeUs,
                                sourceInfo.flags
                        )
                    }


                }
            }
        } catch (ignored: Exception) {
        }

    }
}
