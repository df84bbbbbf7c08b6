/*
 * Exports a video whose only input is a track registered with Robolectric's MediaExtractor shadow,
 * going through the export operator stack and RoxSaverVideo. The state handler is set up in order:
 * the source URI is set, the loaded type is checked, the composition is synced, fast trim is
 * allowed and the output URI is set, and only then is the operator chain built. One chunk of work
 * must finish the export, and the chosen encoder is read by reflection to prove which path was
 * taken.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.media.MediaFormat
import android.net.Uri
import com.alrolio.android.R
import java.io.File
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.encoder.video.FastTrimEncoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator
import ly.img.android.pesdk.backend.operator.graphics.RoxSaveOperation
import ly.img.android.pesdk.utils.ClassArrayLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Video export: an unedited video with fast trim allowed is copied by the FastTrimEncoder into the output file. */
@RunWith(RobolectricTestRunner::class)
class RoxSaverVideoTest {

    @After
    fun tearDown() {
        // Tracks are added to the shadow through static calls, so they are cleared for the tests
        // that follow.
        ShadowMediaExtractor.reset()
    }

    @Test
    fun uneditedVideoIsFastTrimmedIntoTheOutput() {
        val app = RuntimeEnvironment.getApplication()
        SdkUtils.context = app
        // Only the path is needed, because the shadow extractor serves the track registered under
        // it; any stale file is deleted and none is written.
        val clip = File(System.getProperty("java.io.tmpdir"), "saver-clip.mp4").apply { delete() }
        // KEY_DURATION is in microseconds, so 1_000_000L makes a one-second clip of 64 by 48
        // pixels at 25 frames per second.
        val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 25)
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        // The track has 5000 sample bytes with values 0, 1, … 255, 0, …, as toByte wraps; that
        // count is the lower bound checked on the output.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.absolutePath), video, ByteArray(5000) { it.toByte() })

        val stateHandler = StateHandler(app, PhotoEditorSettingsList())
        stateHandler.getStateModel(LoadSettings::class.java).sourceSetting.set(Uri.fromFile(clip))
        assertEquals(LoadState.SourceType.VIDEO, stateHandler.getStateModel(LoadState::class.java).sourceType)
        stateHandler.getStateModel(VideoCompositionSettings::class.java).syncParts()
        stateHandler.getStateModel(VideoEditorSaveSettings::class.java).allowFastTrim = true
        // Deleted first so the size check measures only what this export writes.
        val output = File(app.filesDir, "trimmed.mp4").apply { delete() }
        stateHandler.getStateModel(EditorSaveState::class.java).outputUri = Uri.fromFile(output)

        val operator = RoxOperator(stateHandler, headlessRendered = true).apply {
            chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_export_stack, RoxOperation::class.java), true)
        }
        // single() fails unless the export stack holds exactly one save operation.
        val saver = RoxSaverVideo(operator.operations.values.filterIsInstance<RoxSaveOperation>().single())
        saver.doAChunkOfWork()

        assertTrue(saver.isFinished)
        // The progress updates stop with the export.
        assertFalse(saver.progressUpdateEnabled)
        // videoEncoder is private, so it is read by reflection; renaming that field breaks this
        // line.
        val encoder = RoxSaverVideo::class.java.getDeclaredField("videoEncoder").apply { isAccessible = true }.get(saver)
        assertTrue(encoder is FastTrimEncoder)
        // The source's samples, copied as they are.
        assertTrue(output.length() >= 5000)
    }
}
