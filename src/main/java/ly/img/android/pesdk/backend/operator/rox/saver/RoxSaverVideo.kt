package ly.img.android.pesdk.backend.operator.rox.saver

import androidx.annotation.Keep
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.programs.CameraProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.encoder.video.FastTrimEncoder
import ly.img.android.pesdk.backend.encoder.video.VideoCompositionEncoder
import ly.img.android.pesdk.backend.encoder.video.VideoEncoder
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.graphics.RoxSaveOperation
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Implementation of the video roxer
 */
@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private lateinit var videoEncoder: VideoEncoder

    private var allowFastTrim = true

    private var exportWidth: Int = 0
    private var exportHeight: Int = 0
    private var exportFPS: Int = 0

    @Volatile
    var progressUpdateEnabled = false
        set(value) {
            // Only the change from false to true starts the update loop, so repeated true
            // assignments do not start extra loops on the UI thread.
            if (value && !field) {
                field = true
                doUpdateProgress()
            } else
                field = value
        }

    /**
     * Call this method to update the progress state. It will call itself again as long as progress should be updated.
     */
    private fun doUpdateProgress() {
        if (progressUpdateEnabled) {
            // Each pass posts the next pass to the UI thread, so the loop keeps running until
            // progressUpdateEnabled becomes false.
            ThreadUtils.postToMainThread {
                val chunkOffset = trimSettings.startTime
                // The duration is kept at 1 or more so the progress division below never divides
                // by zero.
                progressDuration = max((trimSettings.endTime.takeIf { it > 0 } ?: videoState.getDurationNano()) - chunkOffset, 1L)
                val currentProgress = (progressTime - chunkOffset) / progressDuration.toFloat()

                progressState.updateProgress(progressDuration, progressTime)
                if (lasUpdatedProgress == currentProgress) {
                    // Because lasUpdateChangeTime is never later than the current time, this
                    // difference is zero or negative, so this branch does not fire as the
                    // condition is written.
                    if (lasUpdateChangeTime - System.currentTimeMillis() > 5_000) {
                        progressUpdateEnabled = false
                        progressState.reset()
                    }
                } else {
                    lasUpdateChangeTime = System.currentTimeMillis()
                }
                doUpdateProgress()
            }
        }
    }

    private val loadState by lazy { stateHandler.getState(LoadState::class.java) }
    private val showState by lazy { stateHandler.getState(EditorShowState::class.java) }
    private val saveState by lazy { stateHandler.getState(EditorSaveState::class.java) }
    private val videoState by lazy { stateHandler.getState(VideoState::class.java) }
    private val trimSettings by lazy { stateHandler.getState(TrimSettings::class.java) }
    private val loadSettings by lazy { stateHandler.getState(LoadSettings::class.java) }
    private val progressState by lazy { stateHandler.getState(ProgressState::class.java) }
    private val transformSettings by lazy { stateHandler.getState(TransformSettings::class.java) }
    private val videoSaveSettings by lazy { stateHandler.getState(VideoEditorSaveSettings::class.java) }
    private val videoCompositionSettings by lazy { stateHandler.getState(VideoCompositionSettings::class.java) }


    @Keep
    override fun startExport() {
        // Step 1. Calculate the export size

        // Fixed dimension if any
        if (transformSettings.effectiveAspect.fixedAspect) {
            exportWidth = transformSettings.effectiveAspect.width
            exportHeight = transformSettings.effectiveAspect.height
        }
        // Without an explicit export size the crop size is used
        else if (videoSaveSettings.exportSize.isEmpty) {
            val cropRect = showState.getCropRect()
            exportWidth = cropRect.width().roundToInt()
            exportHeight = cropRect.height().roundToInt()
            cropRect.recycle()
        } else {
            exportWidth = videoSaveSettings.exportSize.width
            exportHeight = videoSaveSettings.exportSize.height
        }


        val exportLimit = videoSaveSettings.exportSizeLimit

        // A limit width of 1 or less means no size limit, and the size from the steps above is
        // kept.
        if (exportLimit.width > 1) {
            val cropRect = showState.getCropRect()
            val exportAspect = cropRect.width() / cropRect.height()

            val heightLimit: Int
            val widthLimit: Int

            if (cropRect.width() > cropRect.height()) {
                heightLimit = exportLimit.height
                widthLimit = exportLimit.width

                // Landscape crop: the width is capped first and the height follows from the
                // aspect. If that height is over the limit, the height is clamped and the width is
                // recomputed. Example: a 4000x2000 crop with limit 1920x1080 gives width 1920 and
                // height 960.
                exportWidth = min(cropRect.width().roundToInt(), widthLimit)
                exportHeight = (exportWidth / exportAspect).roundToInt()
                if (exportHeight > heightLimit) {
                    exportHeight = heightLimit
                    exportWidth = (heightLimit * exportAspect).roundToInt()
                }
            } else {
                heightLimit = exportLimit.height
                widthLimit = exportLimit.width

                // In portrait or square crops the height is capped by exportLimit.width and the
                // width by exportLimit.height, so both limits are read with their axes swapped
                // compared to the landscape branch.
                exportHeight = min(cropRect.height().roundToInt(), widthLimit)
                exportWidth = (exportHeight * exportAspect).roundToInt()
                if (exportWidth > heightLimit) {
                    exportWidth = heightLimit
                    exportHeight = (heightLimit / exportAspect).roundToInt()
                }
            }

            cropRect.recycle()
        }

        // Step 2. Calculate the FPS
        // Use the configured FPS if any
        exportFPS = videoSaveSettings.exportFrameRate

        // Manual FPS or -1 for SOURCE
        if (exportFPS != -1) {
            /* no-op */
        }
        // Take the frame rate of the source video
        else exportFPS = loadState.videoSource?.fetchFormatInfo()?.frameRate?.toInt() ?: 60

        // Step 3. Init the video encoder to make sure it covers the parameter
        try {
            val videoParts = videoCompositionSettings.videosValue

            val outputUri = saveState.outputUri ?: throw RuntimeException("SaveState outputUri must be set")

            val trimStart = trimSettings.startTime
            // A non-positive trimEnd means no trim end is set, so the video duration is used
            // instead, then the end time of the last composition part. If no duration is known and
            // parts is empty, last() throws NoSuchElementException.
            val trimEnd = trimSettings.endTime.takeIf { it > 0 }
                    ?: videoState.getDurationNano().takeIf { it > 0 }
                    ?: videoParts.last().endTime

            // Bits per pixel to bit/sec
            var videoBitRate = videoSaveSettings.bitsPerPixel?.let {
                (it * exportWidth * exportHeight * exportFPS).roundToInt()
                // If no bits per pixel are set we manually use or estimate the bit rate
            } ?: videoSaveSettings.bitRate.takeIf { it > 0 }
            ?: // From the first part estimate the initial bit rate
            videoParts.firstOrNull()?.videoSource
                    ?.let { videoSource ->
                        val coercedBitRate = videoSource.fetchBitrate()
                        val originSize = videoSource.fetchFormatInfo()

                        // The source bits per pixel per frame are scaled to the export size and
                        // FPS. Example: 8,000,000 bps at 1920x1080 and 30 fps, exported at 960x540
                        // and 30 fps, gives about 2,000,000.
                        val estimatedBitRate = if (coercedBitRate > 0 && originSize != null)
                            (coercedBitRate.toFloat() / originSize.size.run { width * height } / originSize.frameRate * exportWidth * exportHeight * exportFPS).roundToInt()
                        else -1

                        // A bit rate of zero or less drops through to the fixed estimate below.
                        estimatedBitRate.takeIf { it > 0 } ?: null
                    }
            // Estimate a bit rate
            ?: (exportWidth * .08f * exportHeight * exportFPS).roundToInt()


            val mimeType = saveState.resolveExportFormat().mimeType

            val iFrameInterval = videoSaveSettings.iFrameIntervalInSeconds

            val isEmptySource = loadState.videoSource?.let {
                VideoSource.SOURCE_TYPE.EMPTY == it.sourceType
            } ?: false

            // Fast trim is only used when it is allowed here and in the settings, there are no
            // edits to bake, and the source is not empty.
            val useFastTrim = allowFastTrim && videoSaveSettings.allowFastTrim
                    && !saveState.hasEditsToBake(videoSaveSettings.allowFastTrim)
                    && !isEmptySource

            videoEncoder =
                    // Fast way to trim a video
                    if (videoParts.size == 1 && useFastTrim) {
                        FastTrimEncoder(
                                videoSource = videoParts[0].videoSource,
                                outputUri = outputUri,
                                rotation = loadState.videoSource?.fetchFormatInfo()?.rotation
                                        ?: 0,
                                targetWidth = exportWidth,
                                targetHeight = exportHeight,
                                frameRate = exportFPS,
                                bitrate = videoBitRate,
                                mimeType = mimeType,
                                trimStart = max(trimStart, videoParts[0].trimStart),
                                trimEnd = min(trimEnd, videoParts[0].duration),
                                iFrameInterval = iFrameInterval,
                                allowFastTrim = useFastTrim,
                                processAudio = trimSettings.includesAudio(),
                                allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata
                        )
                    }
                    // Render based encoder
                    else
                        VideoCompositionEncoder(
                                stateHandler = stateHandler,
                                outputFileUri = outputUri,
                                width = exportWidth,
                                height = exportHeight,
                                frameRate = exportFPS,
                                bitrate = videoBitRate,
                                mimeType = mimeType,
                                startTime = trimStart,
                                endTime = trimEnd,
                                keyFrameInterval = iFrameInterval,
                                withoutAudio = !trimSettings.includesAudio(),
                                tryRotated = videoSaveSettings.allowOrientationMatrixMetadata
                        )

        } catch (ex: IllegalStateException) {
            // Try again without the fast trim encoder
            if (allowFastTrim) {
                allowFastTrim = false
                // The retry recomputes the size, FPS and bit rate from scratch, then turns on
                // progress updates before it returns.
                startExport()
            } else
                throw ex
        }

        progressUpdateEnabled = true
    }

    private var previewTexture: GlTexture? = null
    var progressDuration: Long = 0
    var progressTime: Long = 0
    var lasUpdatedProgress: Float = 0F
    var lasUpdateChangeTime: Long = 0

    @Keep
    override fun startChunkBench() {
        if (!videoEncoder.supportsFastTrim())
            videoEncoder.enable()
    }

    @Keep
    override fun processChunk(iterationStep: Int): ProcessResult {
        val chunkOffset = trimSettings.startTime

        // Fast trim processes the whole range in one call. fastTrim returns a negative time once
        // it has finished.
        if (videoEncoder.supportsFastTrim()) {
            try {
                do {
                    val currentProcessingTime = videoEncoder.fastTrim()
                    if (currentProcessingTime < 0) break
                    progressTime = currentProcessingTime - chunkOffset
                } while (true)
            } catch (ex: IllegalStateException) {
                //Do one more try with the fallback encoder.
                allowFastTrim = false
                // A fast trim failure rebuilds the encoder as a render-based one, and PROCESSING
                // asks for more chunks with that encoder.
                startExport()
                return ProcessResult.PROCESSING
            }

            return ProcessResult.DONE
        } else if (videoState.playbackEnabled) {
            val cropRect = showState.getCropRect()
            val previewTexture = requestTile(cropRect)
            cropRect.recycle()
            // The tile is not ready yet, so the bench is told it is still initialising and this
            // step will be repeated.
            if (previewTexture == null)
                return ProcessResult.INIT_PHASE

            this.previewTexture = previewTexture
            progressTime = videoState.presentationTime
            videoEncoder.drawFrame(previewTexture)
            // Drawing is not allowed for this event so the next frame is decoded for export
            // without a redraw.
            videoState.dispatchEvent("VideoState.REQUEST_NEXT_FRAME", false)
        } else {
            // Once playback stops, the render-based export is complete.
            progressUpdateEnabled = false
            return ProcessResult.DONE
        }

        return ProcessResult.PROCESSING
    }

    @Keep
    override fun interruptChunkBench() {
        if (!videoEncoder.supportsFastTrim())
            videoEncoder.disable()
        // The last exported frame is given back to the preview while the bench is interrupted.
        previewTexture?.let { updatePreviewTexture(it) }
        previewTexture = null
    }

    @Keep
    override fun finishingExport() {
        videoEncoder.finish()
    }

    override fun onGlContextCreated() {
        super.onGlContextCreated()

        // A new GL context needs fresh GL objects, because the ones from the old context can't be
        // used in it.
        if (::videoEncoder.isInitialized) {
            (videoEncoder as? VideoCompositionEncoder)?.apply {
                glProgramShapeDraw.value = CameraProgram()
                viewport.value = GlViewport(0)
                glShape.value = GlRect()
            }
        }
    }

    override fun onGlContextDestroyed() {
        // Losing the GL context during an export ends the export and finalises whatever the
        // encoder has written so far.
        if (progressUpdateEnabled) {
            progressUpdateEnabled = false
            progressState.reset()
            finishingExport()
        }
    }
}
