/*
 * Registers a short video with mono sound and a separate song with Robolectric's extractor, then
 * wires them into the editor through the state handler. The order is fixed: load the source, check
 * its type, sync the composition parts, then set the audio overlay. The mixed PCM read from a
 * given frame shows how the overlay's balance scales each stream.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri

import java.io.File
import java.nio.ByteBuffer

import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The video's own sound and an audio overlay mixed into one PCM stream, as the preview player reads it. */
@RunWith(RobolectricTestRunner::class)
class AudioCompositionPCMDataTest {

    @After
    fun tearDown() {
        // The extractor shadow is static, so its tracks are cleared after each test.
        ShadowMediaExtractor.reset()
    }

    /**
     * count samples of 2 bytes each, in the byte order the audio source expects.
     */
    private fun pcm(value: Short, count: Int): ByteArray =
        ByteBuffer.allocate(count * 2).order(AudioSource.PCM_BYTE_ORDER).apply { repeat(count) { putShort(value) } }.array()

    // Only the extractor knows the media: no file is written.
    private fun mediaFile(name: String): File =
        File(System.getProperty("java.io.tmpdir"), "$name-composition.mp4").apply { delete() }

    @Test
    fun videoSoundAndOverlayAreMixedByTheOverlayBalance() {
        // Set inside the test, before the state handler is built.
        SdkUtils.context = RuntimeEnvironment.getApplication()
        // A 1 s clip whose mono sound is 1000 throughout, and a song whose sound is 2000.
        val clip = mediaFile("clip")
        val song = mediaFile("song")
        // Frame rate 25 and 1 s give the composition a 25-frame video part.
        val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 25)
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        // Raw 8000 Hz mono means the clip needs no decoding step.
        val clipAudio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        val songAudio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.absolutePath), video, ByteArray(16))
        // 8000 samples at 8000 Hz is exactly 1 s of the value 1000.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.absolutePath), clipAudio, pcm(1000, 8000))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.absolutePath), songAudio, pcm(2000, 8000))

        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(LoadSettings::class.java).sourceSetting.set(Uri.fromFile(clip))
        // The editor reads the kind of its source first, then the composition makes its part.
        assertEquals(LoadState.SourceType.VIDEO, stateHandler.getStateModel(LoadState::class.java).sourceType)
        // Must follow the source-type read so the composition builds its part for the loaded
        // video.
        stateHandler.getStateModel(VideoCompositionSettings::class.java).syncParts()
        stateHandler.getStateModel(AudioOverlaySettings::class.java).apply {
            audioOverlay = AudioTrackAsset(AudioSource.create(Uri.fromFile(song)))
            // volume is the balance: at 0.5 the clip is halved and the song stays whole.
            volume = 0.5f
        }

        val composition = AudioCompositionPCMData(stateHandler)
        // Eight shorts hold four frames of two channels.
        val buffer = ShortArray(8)
        // Four stereo frames from frame 100 on: the clip at full volume (1000), the song at
        // balance 0.5 turns the clip down to half (500) and keeps itself full (2000).
        assertEquals(104L, composition.readData(buffer, 100L, 8000, 2))
        // Each sample is 500 + 2000 = 2500, and the mono sources fill both stereo channels. The
        // 104 checked just above is the frame after the four read from frame 100.
        assertArrayEquals(ShortArray(8) { 2500 }, buffer)
        // Releases the decoders the composition opened.
        composition.release()
    }
}
