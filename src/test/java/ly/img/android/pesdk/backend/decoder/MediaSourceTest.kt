/*
 * Registers media tracks and metadata with Robolectric's extractor and metadata shadows under one
 * path, then reads them through video, audio and image sources. No file is written at that path.
 * tearDown resets both shadows so tracks do not leak into the next test. The tests cover format
 * fields, size turned by rotation, frame and time conversion, audio metadata, video thumbnails and
 * an unreadable path.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import ly.img.android.SdkUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaSourceTest {

    private val path = File(System.getProperty("java.io.tmpdir"), "clip.mp4").absolutePath

    @Before
    fun setUp() {
        SdkUtils.context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        // Both shadows keep registrations in static state, which has to be cleared between tests.
        ShadowMediaExtractor.reset()
        ShadowMediaMetadataRetriever.reset()
    }

    @Test
    fun videoAndAudioFormatsAreReadThroughTheExtractor() {
        val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2).apply {
            setLong(MediaFormat.KEY_DURATION, 3_000_000L)
        }
        val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480).apply {
            setInteger(MediaFormat.KEY_ROTATION, 90)
            setInteger(MediaFormat.KEY_FRAME_RATE, 25)
            setInteger(MediaFormat.KEY_BIT_RATE, 2_000_000)
            setLong(MediaFormat.KEY_DURATION, 3_000_000L)
        }
        // Audio is registered first and video second, so the video is track 1.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, ByteArray(16))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, ByteArray(16))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Holiday")

        val videoSource = VideoSource.create(Uri.fromFile(File(path)))
        val info = videoSource.fetchFormatInfo()!!
        assertTrue(videoSource.isValidMediaFile())
        assertEquals(1, info.trackIndex)
        assertEquals(25, info.frameRate)
        // 3,000,000 µs * 1000 = 3,000,000,000 ns.
        assertEquals(3_000_000_000L, info.durationInNano)
        // The shown size is turned by the rotation.
        assertEquals(480, info.size.width)
        assertEquals(640, info.size.height)
        assertEquals(2_000_000, videoSource.fetchBitrate())
        // One frame at 25 fps lasts 1/25 s, which is 40,000,000 ns.
        assertEquals(40_000_000L, VideoSource.framesDurationInNano(1, 25))
        // 99 ms at 25 fps is 2.475 frames, and whole frames are counted, so the result is 2.
        assertEquals(2, VideoSource.durationInNanoToFrame(99_000_000L, 25))

        // The audio source comes from the video source and reads the audio track of the same
        // media.
        val audioSource = AudioSource.create(videoSource)
        // A duration of 3,000,000 µs gives 3 seconds.
        assertEquals(3, audioSource.fetchFormatInfo()!!.durationInSeconds)
        assertEquals(2, audioSource.fetchFormatInfo()!!.channelCount)
        assertEquals("Holiday", audioSource.fetchMetadata().title)
        assertNull(audioSource.fetchMetadata().cover)
        // Without cover art the cover image has no size.
        assertTrue(ImageSource.create(audioSource).getSize().isEmpty)
    }

    @Test
    fun videoImageIsDecodedAsAFrameThumbnail() {
        val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480).apply {
            setLong(MediaFormat.KEY_DURATION, 3_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, ByteArray(16))

        // An image made from a video source decodes a frame thumbnail.
        val image = ImageSource.create(VideoSource.create(Uri.fromFile(File(path))))
        assertTrue(image.getDecoder() is VideoThumbnailDecoder)
        // No rotation is set here, so the width stays 640.
        assertEquals(640, image.getSize().width)
    }

    @Test
    fun unreadableVideoHasNoFormat() {
        // No track is registered for this path, so the extractor finds nothing.
        val videoSource = VideoSource.create(Uri.fromFile(File(path + ".missing")))

        assertNull(videoSource.fetchFormatInfo())
        assertFalse(videoSource.isValidMediaFile())
        // When the bitrate cannot be read, fetchBitrate returns -1.
        assertEquals(-1, videoSource.fetchBitrate())
    }
}
