/*
 * Registers one AVC track under a path with Robolectric's extractor, then drives the native video
 * decoder against a codec shadow that copies input to output. The test pulls raw data until a
 * frame arrives, and checks both the decoder's support status and that the frame matches the
 * sample. tearDown clears the extractor and codec registrations.
 */
package ly.img.android.pesdk.backend.decoder.video

import android.media.MediaFormat
import android.net.Uri
import java.io.File
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.DecoderSupportStatus
import ly.img.android.pesdk.backend.decoder.VideoSource
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class NativeVideoDecoderTest {

    private val path = File(System.getProperty("java.io.tmpdir"), "frames.mp4").absolutePath
    /**
     * The bytes 0..63 make a recognisable sample that the copying codec passes through.
     */
    private val sample = ByteArray(64) { it.toByte() }

    @Before
    fun setUp() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 8, 8).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            // The maximum input size of 64 matches the sample, so it fits one input buffer.
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64)
            // 33 ms is roughly one frame at 30 fps, so the track holds one sample.
            setLong(MediaFormat.KEY_DURATION, 33_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, sample)
    }

    @After
    fun tearDown() {
        ShadowMediaExtractor.reset()
        ShadowMediaCodec.clearCodecs()
    }

    @Test
    fun framesComeOutOfTheCodec() {
        // The device's AVC decoder: here a codec that hands each input buffer on unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        // The decoder is built only after the codec is registered, so it can find a decoder for
        // AVC.
        val decoder = NativeVideoDecoder(VideoSource.create(Uri.fromFile(File(path))))

        var frame: ByteArray? = null
        var tries = 0
        // Output can lag input by several pulls, so the loop tries up to 20 times and stops at the
        // first frame.
        while (frame == null && tries++ < 20) {
            decoder.pullNextRawData { _, data -> frame = data }
        }

        assertEquals(DecoderSupportStatus.CODEC_SUPPORTED, decoder.supportStatus)
        // Only the first 64 bytes are compared, because the delivered data may be longer than the
        // sample.
        assertArrayEquals(sample, frame!!.copyOf(sample.size))
        decoder.release()
    }
}
