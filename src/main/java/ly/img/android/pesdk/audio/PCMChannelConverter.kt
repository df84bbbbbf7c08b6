/*
 * Converts one multichannel PCM frame, given as one sample per input channel in channelBuffer,
 * into the sample for each channel of a chosen output layout. Channels are duplicated, picked out
 * or mixed down as needed. The input layout is chosen once, when the converter is built, from
 * channelCount. The caller then passes an output channel count to mapper and gets back a function
 * that returns the sample for one output channel index. Every mixing step goes through
 * AudioMuxer.mix with 0f as its third argument, and each result is cut to a Short.
 */
package ly.img.android.pesdk.audio

import ly.img.android.pesdk.backend.encoder.AudioMuxer

/**
 * Duplicate input channel to missing output channel. Also select and/or downmix channel
 *
 * [mapper] takes the output channel count and returns the sample of each output channel.
 */
internal class PCMChannelConverter(channelBuffer: ShortArray, channelCount: Int) {
    @JvmField
    val mapper: (outputChannelCount: Int) -> ((channel: Int) -> Short) =
        when (channelCount) {
            // Mono input ignores both the output count and the channel index, so every output
            // channel gets sample 0. For a stereo output, channels 0 and 1 both carry the same
            // mono value.
            1 -> {
                // MONO
                { _ -> { _ -> channelBuffer[0] } }
            }
            // Stereo input reads indices 0 and 1 only.
            2 -> {
                // STEREO
                { outputChannelCount ->
                    when (outputChannelCount) {
                        // On two samples, reduce makes a single call, mix(c0, c1, 0f), cut to
                        // Short. Reduce throws on an empty array, so the buffer must hold at least
                        // one sample.
                        1 -> { // STEREO -> MONO
                            { _ -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() } }
                        }
                        // Two and four output channels share one mapping. Indices 0 and 1 pass
                        // straight through, and any index with no branch gets 0 (silence).
                        2, 4 -> { // STEREO -> STEREO / QUAD
                            { channel ->
                                when (channel) {
                                    0, 1 -> channelBuffer[channel]
                                    3 -> channelBuffer[0]
                                    4 -> channelBuffer[1]
                                    else -> 0
                                }
                            }
                        }
                        // For a 2.1 output, left and right pass through and the third channel
                        // carries the mix of both.
                        3 -> { // STEREO -> 2.1
                            { channel ->
                                when (channel) {
                                    0, 1 -> channelBuffer[channel]
                                    2 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    else -> 0
                                }
                            }
                        }
                        else -> { // STEREO -> 5.0 / 5.1
                            { channel ->
                                when (channel) {
                                    // This branch covers every output count other than 1 to 4.
                                    // That includes 5 and 6, and also 0 or larger values.
                                    0, 1 -> channelBuffer[channel]
                                    // Channels 2, 3 and 6 each give the same two-sample mix. Each
                                    // call runs the reduce again, because no result is cached.
                                    2 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    3 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    4 -> channelBuffer[0]
                                    5 -> channelBuffer[1]
                                    6 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    else -> 0
                                }
                            }
                        }
                    }
                }
            }
            // 2.1 input reads indices 0, 1 and 2.
            3 -> {
                // 2.1
                { outputChannelCount ->
                    when (outputChannelCount) {
                        // On three samples, reduce folds from the left: mix(mix(c0, c1,
                        // 0f).toShort(), c2, 0f).toShort().
                        1 -> { // 2.1 -> MONO
                            { _ -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() } }
                        }
                        // The third input channel is mixed into each side. The toShort after the
                        // when applies to the whole expression, so the mix results and the 0
                        // default are cut the same way.
                        2 -> { // 2.1 -> STEREO
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[2], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[2], 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        // The output index is used directly as the array index, so only indices
                        // inside the buffer are valid here.
                        3 -> { // 2.1 -> 2.1
                            { channel -> channelBuffer[channel] }
                        }
                        4 -> { // 2.1 -> QUAD
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[2], 0f).toShort()
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[2], 0f).toShort()
                                    3 -> channelBuffer[0]
                                    4 -> channelBuffer[1]
                                    else -> 0
                                }
                            }
                        }
                        else -> { // 2.1 -> 5.0 / 5.1
                            { channel ->
                                when (channel) {
                                    // The first three channels pass through unchanged. Channel 3
                                    // gets the left fold of all samples in the buffer. Channels 4
                                    // to 6 repeat inputs 0 to 2.
                                    0, 1, 2 -> channelBuffer[channel]
                                    3 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    4 -> channelBuffer[0]
                                    5 -> channelBuffer[1]
                                    6 -> channelBuffer[2]
                                    else -> 0
                                }
                            }
                        }
                    }
                }
            }
            // Quad input: its own mono and quad cases read four samples.
            4 -> {
                // QUAD
                { outputChannelCount ->
                    when (outputChannelCount) {
                        // On four samples, the fold is mix(mix(mix(c0, c1), c2), c3). Each step is
                        // cut to Short before the next, so earlier channels are folded in more
                        // times than later ones.
                        1 -> { // QUAD -> MONO
                            { _ -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() } }
                        }
                        2 -> { // QUAD -> STEREO
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[3], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[4], 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        3 -> { // QUAD -> 2.1
                            { channel ->
                                (when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[3], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[4], 0f)
                                    2 -> AudioMuxer.mix(AudioMuxer.mix(channelBuffer[0], channelBuffer[3], 0f).toShort(), AudioMuxer.mix(channelBuffer[1], channelBuffer[4], 0f).toShort(), 0f)
                                    else -> 0
                                }).toShort()
                            }
                        }
                        // Quad to quad is an identity mapping by index.
                        4 -> { // QUAD -> QUAD
                            { channel -> channelBuffer[channel] }
                        }
                        else -> { // QUAD -> 5.0 / 5.1
                            { channel ->
                                when (channel) {
                                    // Channels 0 and 1 come straight from the first two inputs.
                                    0 -> channelBuffer[0]
                                    1 -> channelBuffer[1]
                                    // Channel 2 mixes the first two inputs. The toShort after the
                                    // when then cuts it along with the other branches.
                                    2 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[1], 0f)
                                    // Channel 3 is the left fold of every sample in the buffer,
                                    // the same value the mono output gives.
                                    3 -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() }
                                    4 -> channelBuffer[3]
                                    5 -> channelBuffer[4]
                                    6 -> AudioMuxer.mix(channelBuffer[3], channelBuffer[4], 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                    }
                }
            }
            // 5.0 input.
            5 -> {
                // 5.0
                { outputChannelCount ->
                    when (outputChannelCount) {
                        // Mono output folds the whole buffer left to right, so its result depends
                        // on the buffer's length, not on channelCount.
                        1 -> { // 5.0 -> MONO
                            { _ -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() } }
                        }
                        2 -> { // 5.0 -> STEREO
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        3 -> { // 5.0 -> 2.1
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f)
                                    2 -> AudioMuxer.mix(
                                        AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f).toShort(),
                                        AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f).toShort(), 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        4 -> { // 5.0 -> QUAD
                            { channel ->
                                when (channel) {
                                    // The first two inputs pass through to output channels 0 and
                                    // 1. Output indices with no branch get 0.
                                    0 -> channelBuffer[0]
                                    1 -> channelBuffer[1]
                                    3 -> channelBuffer[4]
                                    5 -> channelBuffer[5]
                                    else -> 0
                                }.toShort()
                            }
                        }
                        else -> { // 5.0 -> 5.0 / 5.1
                            { channel ->
                                when (channel) {
                                    in 0..5 -> channelBuffer[channel]
                                    else -> 0
                                }.toShort()
                            }
                        }
                    }
                }
            }
            else -> {
                // 5.1
                { outputChannelCount ->
                    when (outputChannelCount) {
                        // This path is also taken for any channelCount not in 1 to 5, including 6,
                        // 0 or more than 6. Mono output is the left fold of the whole buffer.
                        1 -> { // 5.1 -> MONO
                            { _ -> channelBuffer.reduce { a, b -> AudioMuxer.mix(a, b, 0f).toShort() } }
                        }
                        2 -> { // 5.1 -> STEREO
                            { channel ->
                                when (channel) {
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        3 -> { // 5.1 -> 2.1
                            { channel ->
                                when (channel) {
                                    // Each side mixes index 0 with 4, or index 1 with 5. Channel 2
                                    // then mixes those two side results, each cut to Short first.
                                    // For example, it computes mix(mix(c0, c4).toShort(), mix(c1,
                                    // c5).toShort(), 0f).
                                    0 -> AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f)
                                    1 -> AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f)
                                    2 -> AudioMuxer.mix(
                                        AudioMuxer.mix(channelBuffer[0], channelBuffer[4], 0f).toShort(),
                                        AudioMuxer.mix(channelBuffer[1], channelBuffer[5], 0f).toShort(), 0f)
                                    else -> 0
                                }.toShort()
                            }
                        }
                        4 -> { // 5.1 -> QUAD
                            { channel ->
                                when (channel) {
                                    0 -> channelBuffer[0]
                                    1 -> channelBuffer[1]
                                    3 -> channelBuffer[4]
                                    5 -> channelBuffer[5]
                                    else -> 0
                                }.toShort()
                            }
                        }
                        else -> { // 5.1 -> 5.0 / 5.1
                            { channel ->
                                when (channel) {
                                    // Indices 0 to 5 are copied one to one, so a six-sample frame
                                    // passes through unchanged.
                                    0 -> channelBuffer[0]
                                    1 -> channelBuffer[1]
                                    2 -> channelBuffer[2]
                                    3 -> channelBuffer[3]
                                    4 -> channelBuffer[4]
                                    5 -> channelBuffer[5]
                                    // Index 6 is read only when channelCount says there are at
                                    // least seven inputs. Otherwise channel 6 gets 0, so a
                                    // six-channel buffer is never read past its end by this
                                    // branch.
                                    6 -> if (channelCount >= 7) channelBuffer[6] else 0
                                    else -> 0
                                }
                            }
                        }
                    }
                }
            }
        }
}
