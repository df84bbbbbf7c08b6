/*
 * Tests PCM sample helpers. The channel converter up- and down-mixes one frame between channel
 * layouts, and the muxer mixes two equal-length buffers in place, fading one of them by a signed
 * time. Sums that overflow a 16-bit sample are clamped.
 */
package ly.img.android.pesdk.audio

import ly.img.android.pesdk.backend.encoder.AudioMuxer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PCMAudioMixTest {

    private fun convert(input: ShortArray, outputChannels: Int): ShortArray {
        // mapper returns a function from output channel index to output sample. The frame is built
        // by calling it once per index.
        val channel = PCMChannelConverter(input, input.size).mapper(outputChannels)
        return ShortArray(outputChannels) { channel(it) }
    }

    @Test
    fun channelConversionUpAndDownMixes() {
        // Mono is copied to every output channel.
        assertArrayEquals(shortArrayOf(700, 700), convert(shortArrayOf(700), 2))
        // Stereo folds to mono as the clamped sum of both sides.
        assertArrayEquals(shortArrayOf(3000), convert(shortArrayOf(1000, 2000), 1))
        // 30000 + 10000 = 40000 exceeds 32767, so the result clamps to Short.MAX_VALUE.
        assertArrayEquals(shortArrayOf(Short.MAX_VALUE), convert(shortArrayOf(30000, 10000), 1))
        // Stereo to 2.1: both sides kept, the third channel is their fold.
        assertArrayEquals(shortArrayOf(-100, 300, 200), convert(shortArrayOf(-100, 300), 3))
        // 2.1 to stereo: the low channel goes into both sides.
        assertArrayEquals(shortArrayOf(1100, 2100), convert(shortArrayOf(1000, 2000, 100), 2))
    }

    @Test
    fun mixingFadesOneSideByTime() {
        val samples = shortArrayOf(1000, -2000, 30000)
        // At time 0 nothing fades, so samples add and clamp: 30000 + 30000 becomes 32767. The
        // result is written into the first array.
        AudioMuxer.mixInto(samples, shortArrayOf(2000, -4000, 30000), 0f)
        assertArrayEquals(shortArrayOf(3000, -6000, Short.MAX_VALUE), samples)

        // A positive time fades the first stream out, a negative one the second.
        val fadedOut = shortArrayOf(1000)
        AudioMuxer.mixInto(fadedOut, shortArrayOf(2000), 0.5f)
        // The first stream is scaled by 0.5: 1000 * 0.5 + 2000 = 2500.
        assertEquals(2500.toShort(), fadedOut[0])
        val fadedIn = shortArrayOf(1000)
        AudioMuxer.mixInto(fadedIn, shortArrayOf(2000), -0.5f)
        // The second stream is scaled instead: 1000 + 2000 * 0.5 = 2000.
        assertEquals(2000.toShort(), fadedIn[0])
    }

    @Test(expected = IllegalArgumentException::class)
    fun mixingRefusesBuffersOfDifferentSize() {
        // Buffers of 2 and 3 samples cannot be mixed, so the call throws.
        AudioMuxer.mixInto(ShortArray(2), ShortArray(3), 0f)
    }
}
