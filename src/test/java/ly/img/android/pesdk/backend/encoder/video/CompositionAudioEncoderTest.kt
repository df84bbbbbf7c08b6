/*
 * Runs the composition audio encoder end to end under Robolectric. It registers a one-second clip
 * in the shadow extractor, with a 64x64 AVC track and a raw mono 8 kHz audio track, and adds a
 * shadow AAC encoder that copies each input buffer to its output. It loads the clip through a
 * state handler, then starts the encoder's codec and its decode and encode threads by hand.
 * Raising the target time under the encoder's lock and waking the decode thread drives decoding up
 * to half a second. The test then polls outputEnded, shuts encoder and muxer down, and checks the
 * presentation time and the written file's size.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaFormat
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import kotlin.concurrent.withLock
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.encoder.AudioEncoder
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The export's audio: the composition's sound goes through the AAC encoder into the muxer, up to the end time. */
@RunWith(RobolectricTestRunner::class)
class CompositionAudioEncoderTest {

  @After
  fun tearDown() {
    // The shadow extractor and codec registries are static, so without these resets the tracks and
    // encoder added by one test would still be registered in the next.
    ShadowMediaExtractor.reset()
    ShadowMediaCodec.clearCodecs()
  }

  @Test
  fun compositionSoundIsEncodedIntoTheMuxer() {
    SdkUtils.context = RuntimeEnvironment.getApplication()
    // Any file at this path is deleted, so the clip's tracks and content come from the shadow
    // tracks registered below for the path.
    val clip = File(System.getProperty("java.io.tmpdir"), "encoder-clip.mp4").apply { delete() }
    val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64).apply {
      setInteger(MediaFormat.KEY_FRAME_RATE, 25)
      setLong(MediaFormat.KEY_DURATION, 1_000_000L)
    }
    val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1).apply {
      setLong(MediaFormat.KEY_DURATION, 1_000_000L)
    }
    // 16000 bytes hold 8000 16-bit samples of value 1000: one second of mono 8 kHz sound, matching
    // the track's one-second duration, written in the byte order AudioSource reads PCM with.
    val pcm = ByteBuffer.allocate(16000).order(AudioSource.PCM_BYTE_ORDER).apply { repeat(8000) { putShort(1000) } }.array()
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.absolutePath), video, ByteArray(16))
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.absolutePath), audio, pcm)
    // The device's AAC encoder: here a codec that hands each input buffer on unchanged.
    ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })

    val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
    stateHandler.getStateModel(LoadSettings::class.java).sourceSetting.set(Uri.fromFile(clip))
    // Setting the source makes LoadState classify it; this guards that the registered video track
    // was picked up before the composition is synced from it.
    assertEquals(LoadState.SourceType.VIDEO, stateHandler.getStateModel(LoadState::class.java).sourceType)
    stateHandler.getStateModel(VideoCompositionSettings::class.java).syncParts()

    val output = File(RuntimeEnvironment.getApplication().filesDir, "export.mp4")
    val muxer = VideoMuxer(Uri.fromFile(output))
    val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 2).apply { setInteger(MediaFormat.KEY_BIT_RATE, 64000) }
    // Start 0 and end 500_000_000, the same value the target time is raised to below; in
    // nanoseconds that is the half second the final assertions expect.
    val encoder = CompositionAudioEncoder(stateHandler, muxer, AudioEncoder(format), 0L, 500_000_000L)
    // The codec is started before the two worker threads, so the threads work with a running
    // codec.
    encoder.codec.codec.start()
    encoder.decodeThread.value.start()
    encoder.encodeThread.value.start()
    // The video has reached its end time: the audio is decoded up to it.
    encoder.lock.withLock {
      // The target time is written and the decode thread woken while the encoder's lock is held,
      // the lock the encoder exposes for this handshake.
      encoder.targetTime = 500_000_000L
      encoder.decodeThread.ifExists { it.wake() }
    }
    // Polls for at most 5 s; if outputEnded never turns true the loop still ends, and the
    // assertions below fail instead of the test hanging.
    val deadline = System.currentTimeMillis() + 5000
    while (!encoder.outputEnded && System.currentTimeMillis() < deadline) Thread.sleep(10)
    // Shutdown order: end of input first, then the encoder, then the muxer, whose stop finishes
    // the file measured below.
    encoder.signalEndOfInputStream()
    encoder.stop()
    muxer.mediaMuxer.stop()
    muxer.mediaMuxer.release()

    assertTrue(encoder.outputEnded)
    assertTrue(muxer.started)
    // Decoding went at least as far as the end time given to the encoder.
    assertTrue(encoder.lastPresentationTime >= 500_000_000L)
    // Half a second of 8 kHz stereo sound (16-bit), as the encoder passed it on.
    assertTrue(output.length() >= 8000L * 2 * 2 / 2)
  }
}
