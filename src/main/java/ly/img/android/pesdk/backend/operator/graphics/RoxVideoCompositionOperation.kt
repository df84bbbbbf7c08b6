package ly.img.android.pesdk.backend.operator.graphics

import android.opengl.GLES20
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVideoTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.MediaTimeline
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel
import ly.img.android.pesdk.ui.activity.stateHandlerResolve
import ly.img.android.pesdk.utils.SingletonReference

open class RoxVideoCompositionOperation : RoxGlOperation() {
    /**
     * Video texture that holds the decoded frames of a single [MediaTimeline] part.
     */
    inner class VideoPartTexture : GlVideoTexture(0) {
        var video: MediaTimeline? = null

        init {
            setTextureParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }

        /**
         * Resets the source state and unlinks the [video].
         */
        fun reset() {
            uploadLock.withLock {
                sourceReady = false
                prevDecoderSrc = null
                // Negative sentinel, so no earlier upload time is assumed after a reset.
                prevUploadTimeUs = -2L
            }
            video = null
        }

        /**
         * Checks if the texture contains a matching [video].
         *
         * @return returns the corresponding [video] if the is a match
         * Returns null if the corresponding [video] can not be found.
         */
        fun getMatchingVideo(): MediaTimeline? = video?.takeIf { it.videoSource == prevDecoderSrc }
    }

    /**
     * The index of the currently active video texture.
     */
    private var textureIndex = 0
    /**
     * Holds a reference to the last rendered video.
     */
    private var lastVideo: MediaTimeline? = null
    /**
     * Holds a reference to the next video to be shown.
     */
    private var nextVideo: MediaTimeline? = null
    /**
     * The current time in nanoseconds.
     */
    @JvmField var startTimeNanos = 0L
    /**
     * The [LoadState] of the current editor.
     */
    private val loadState: LoadState by stateHandlerResolve()
    /**
     * The [VideoState] of the current editor.
     */
    val videoState: VideoState by stateHandlerResolve()
    /**
     * The [TrimSettings] of the current editor.
     */
    private val trimSettings: TrimSettings by stateHandlerResolve()
    /**
     * The [EditorShowState] of the current editor.
     */
    val editorShowState: EditorShowState by stateHandlerResolve()
    /**
     * The [EditorSaveState] of the current editor.
     */
    val editorSaveState: EditorSaveState by stateHandlerResolve()
    /**
     * The [VideoCompositionSettings] of the current editor.
     */
    private val videoCompositionSettings: VideoCompositionSettings by stateHandlerResolve()
    /**
     * The [SaveSettings] of the current editor.
     */
    private val saveSettings: SaveSettings by stateHandlerResolve()
    /**
     * Indicates if the current operation has video.
     * This property is set to `true` if there are any videos in the composition,
     * otherwise set to `false`.
     */
    @JvmField var hasVideo = false
    /**
     * The [startTimeNanos] in frames.
     */
    @JvmField var durationInFrames = 0
    /**
     * An override to enforce a refresh without timestamp detection.
     */
    @JvmField var forceRefresh = true
    /**
     * Indicates if the at least one of the video textures is available initially.
     */
    private var videoReady = false
    /**
     * Starts at 1x1 and is resized on every frame to the requested size.
     */
    private val resultTexture by lazy {
        GlFrameBufferTexture(1, 1).apply {
            setTextureParameters(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE)
        }
    }
    private val videoTextureBuffer by lazy { Array(2) { VideoPartTexture() } }
    /**
     * The currently active [VideoPartTexture].
     */
    val currentVideoPart
        get() = videoTextureBuffer[textureIndex]
    /**
     * The currently inactive [VideoPartTexture]. Also holding the next video as soon as available.
     */
    private val otherVideoPart
        get() = videoTextureBuffer[1 and (textureIndex + 1)]
    /**
     * This [SingletonReference] holds the [AudioSourcePlayer] bound to the video playback.
     */
    private val audioSourcePlayer = SingletonReference(
        create = {
            AudioSourcePlayer(
                    stateHandler,
                    AudioCompositionPCMData(stateHandler),
                    true,
                    true
            )
        },
        destroy = {
            it.release()
        }
    )
    /**
     * Necessary lock to avoid concurrency issues during operations.
     */
    private val operationLock = ReentrantLock(true)
    /**
     * The factor is fixed, and subclasses cannot change it.
     */
    final override val estimatedMemoryConsumptionFactor = 1.0f

    final override fun glSetup(): Boolean {
        val setup = super.glSetup()
        // Playback resumes from the last presentation time stored in the video state.
        startTimeNanos = videoState.presentationTime
        // Duration is kept as a frame count at the current frame rate.
        durationInFrames = VideoSource.durationInNanoToFrame(startTimeNanos, frameRate)
        videoState.playbackEnabled = true
        updateAudioPlayback(true)
        return setup
    }

    final override fun doOperation(requested: RoxLayerModel): GlTexture? {
        // Without any parts there is nothing to draw. This returns before the lock is taken.
        if (videoCompositionSettings.videosValue.isEmpty()) {
            hasVideo = false
            return null
        }
        // The lock is fair, so waiting threads get it in arrival order.
        operationLock.withLock {

            // The ready events fire only once, until resetParts() clears videoReady again.
            if (!videoReady) {
                // Set video ready once the first frame is available.
                if (currentVideoPart.sourceReady) {
                    videoReady = true
                    if (videoState.autoStart) {
                        VideoState.resetPlaybackTime(videoState)
                        videoState.autoStart = false
                    }
                    videoState.dispatchEvent("VideoState.VIDEO_READY", false)
                    loadState.dispatchEvent("LoadState.SOURCE_PRELOADED", false)
                }
            }

            if (requested.isReady) {
                hasVideo = true
                val rawTimeUs = currentTimeNanos
                // Round the time to the nearest multiple of 1000.
                val currentTimeUs = if (rawTimeUs % 1000 < 1000 / 2) {
                    rawTimeUs - rawTimeUs % 1000
                } else {
                    rawTimeUs + (1000 - rawTimeUs % 1000)
                }
                val currentVideo = videoCompositionSettings.getPartAtTime(
                        time = currentTimeUs
                ) ?: return null
                val nextVideo = videoCompositionSettings.getPartAtTime(
                        offset = 1,
                        time = currentTimeUs
                ) ?: currentVideo

                if (currentVideo != lastVideo) {
                    prepareVideo(currentVideo)
                    lastVideo = currentVideo
                }

                // Preload the following part into the inactive texture once per distinct next
                // part; when it equals the current part there is nothing to preload.
                if (currentVideo != nextVideo && nextVideo != this.nextVideo) {
                    // Keep an existing source if it already matches, so repeated frames do not
                    // recreate the decoder.
                    if (otherVideoPart.getMatchingVideo() != nextVideo) {
                        otherVideoPart.apply {
                            video = nextVideo
                            init(nextVideo.videoSource)
                        }
                    }
                    otherVideoPart.let {
                        val startTimeNanos = nextVideo.trimStart
                        // Seek the next part ahead of the swap.
                        it.seekTo(max(startTimeNanos, nextVideo.toGlobalTime(trimSettings.startTime)))
                    }
                    this.nextVideo = nextVideo
                }

                val timeNanos = currentVideo.toGlobalTime(currentTimeUs)
                videoState.presentationTime = VideoSource.durationSnapToFrame(
                        currentTimeUs - trimSettings.startTime,
                        frameRate
                )
                currentVideoPart.seekTo(timeNanos)
                checkVideoBroken()

            } else {
                val currentVideo = videoCompositionSettings.getPartAtTime(
                        time = currentTimeNanos)
                if (currentVideo != null) {
                    hasVideo = true
                    // forceRefresh makes the source re-initialise after onRelease even when the
                    // part has not changed.
                    if (currentVideo != lastVideo || forceRefresh) {
                        forceRefresh = false
                        currentVideoPart.apply {
                            video = currentVideo // Link to the source.
                            init(currentVideo.videoSource) // Create a new source reference.
                        }
                        lastVideo = currentVideo
                    }

                    val timeNanos = currentVideo.toGlobalTime(currentTimeNanos)
                    // Playback stays enabled while frames still arrive, or while later parts
                    // follow this one.
                    val frameAvailable = currentVideoPart.requestFrame(timeNanos - 1L)
                    videoState.playbackEnabled = frameAvailable || !currentVideo.isLast
                    videoState.presentationTime = startTimeNanos
                } else {
                    videoState.playbackEnabled = false
                }
            }

            resultTexture.changeSize(requested.width, requested.height)
            // While the source has no frame yet, the output is cleared to transparent instead of
            // showing stale content.
            if (requested.isReady && !currentVideoPart.sourceReady) {
                // if the videoPart is not ready yet then return a transparent texture
                try {
                    resultTexture.startRecord(0, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Recording always ends, even when starting it throws.
                    resultTexture.stopRecord()
                }
            } else {
                val chunkData = MultiRect.obtainCopy(requested.chunkData)
                val trans = Transformation2.obtain()
                val orientation = currentVideoPart.orientation
                val rotated = (orientation % 180 != 0)

                val openGLRectMatrix = MultiRect.obtain().also { cropInSource ->

                    MultiRect.fitInto(
                        cropInSource,
                        loadState.sourceSize.width.toDouble(),
                        loadState.sourceSize.height.toDouble(),
                        if (rotated) currentVideoPart.tHeight.toDouble() else currentVideoPart.tWidth.toDouble(),
                        if (rotated) currentVideoPart.tWidth.toDouble() else currentVideoPart.tHeight.toDouble(),
                        false
                    )

                    // Factors that convert decoder crop pixels into source coordinates.
                    val scaleXInSource = cropInSource.width() / (if (rotated) currentVideoPart.tHeight else currentVideoPart.tWidth)
                    val scaleYInSource = cropInSource.height() / (if (rotated) currentVideoPart.tWidth else currentVideoPart.tHeight)

                    // move cropped media position on the canvas
                    cropInSource.setTopClamped(cropInSource.top + scaleYInSource * (currentVideoPart.decoder?.cropTop ?: 0))
                    cropInSource.setLeftClamped(cropInSource.left + scaleXInSource * (currentVideoPart.decoder?.cropLeft ?: 0))
                    cropInSource.setRightClamped(cropInSource.right - scaleXInSource * (currentVideoPart.decoder?.cropRight ?: 0))
                    cropInSource.clampBottom(cropInSource.bottom - scaleYInSource * (currentVideoPart.decoder?.cropBottom ?: 0))
                }

                trans.setRectToRect(
                        editorShowState.cropRectCopy,
                        openGLRectMatrix,
                        android.graphics.Matrix.ScaleToFit.CENTER
                )
                // Pooled objects are recycled as soon as they are no longer used.
                openGLRectMatrix.recycle()
                trans.mapRect(chunkData)
                trans.recycle()
                resultTexture.drawTexture(currentVideoPart, chunkData)
                chunkData.recycle()
            }
            flagAsDirty()
            // The result texture starts at 1x1, so this returns null until changeSize has given it
            // a real size.
            return resultTexture.takeIf { it.width > 1 && it.height > 1 }
        }
    }

    private fun prepareVideo(video: MediaTimeline) {
        // If the inactive texture was already prepared for this part, swapping the index reuses
        // its decoder instead of creating a new one.
        if (currentVideoPart.getMatchingVideo() != video && otherVideoPart.getMatchingVideo() == video) {
            // The second [VideoPartTexture] already holds the targeted [MediaTimeline], so switch the index.
            textureIndex++
            textureIndex = if (videoCompositionSettings.videosValue.isEmpty()) -1
            else textureIndex and 1
        }
        // Re-initialise only when neither texture already holds this part, so a preloaded source
        // is never thrown away.
        if (currentVideoPart.getMatchingVideo() != video) {
            currentVideoPart.apply {
                this.video = video // Link to the source.
                init(video.videoSource) // Create a new source reference.
            }
        }
    }

    private fun checkVideoBroken() {
        currentVideoPart.getMatchingVideo()?.let { video ->
            if (currentVideoPart.decoder?.supportStatus?.positiveStatus ?: true) return
            // A broken part that is the loaded source means the whole source is broken. This sends
            // a different pair of events than for other parts.
            if (loadState.videoSource == video.videoSource) {
                loadState.dispatchEvent("LoadState.SOURCE_IS_BROKEN", false)
                videoState.dispatchEvent("VideoState.SOURCE_VIDEO_BROKEN", false)
                return
            }
            videoState.dispatchEvent("VideoState.VIDEO_BROKEN", false)
        }
    }

    final override fun onRelease() {
        super.onRelease()
        // When setup is still pending, no GL resources were created, so there is nothing to
        // release.
        if (needSetup) {
            return
        }
        try {
            audioSourcePlayer.forceDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            currentVideoPart.releaseGlContext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            otherVideoPart.releaseGlContext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Makes the next non-ready doOperation rebuild its source after the GL context is
        // released.
        forceRefresh = true
    }

    fun resetParts() {
        operationLock.withLock {
            // Both textures are reset under the operation lock, so a frame in progress never sees
            // half-reset state.
            currentVideoPart.reset()
            otherVideoPart.reset()
            videoReady = false
        }
    }

    final override fun onOperatorReleased() {
        if (!needSetup) {
            try {
                audioSourcePlayer.forceDestroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                currentVideoPart.apply {
                    sourceReady = false
                    // The field is cleared before release, so the released decoder is no longer
                    // reachable through the texture.
                    decoder?.let { d ->
                        decoder = null
                        d.release()
                    }
                    frameTexture.releaseGlContext()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                otherVideoPart.apply {
                    sourceReady = false
                    decoder?.let { d ->
                        decoder = null
                        d.release()
                    }
                    frameTexture.releaseGlContext()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates, destroys or updates the [AudioSourcePlayer] depending on the editor state.
     */
    fun updateAudioPlayback(playState: Boolean) {

        val isEditorRestoreState = editorShowState.isRestoring
        val hasNoVideo = videoCompositionSettings.videosValue.isEmpty()

        // The player is created only for interactive playback: not headless, not saving, not
        // restoring, and with parts present.
        if (playState && !isHeadlessRendered && !editorSaveState.isSaving && !isEditorRestoreState && !hasNoVideo) {
            audioSourcePlayer.acquire()
        } else if (isEditorRestoreState || hasNoVideo) {
            audioSourcePlayer.forceDestroy()
        }

        audioSourcePlayer.ifExists {
            if (it != null) {
                when {
                    // play() is called only when the player is not already playing.
                    videoState.isPlaying && !videoState.paused && !editorSaveState.isSaving -> if (!it.isPlaying) it.play()
                    videoState.paused -> it.pause()
                    else -> it.stop()
                }
            }
        }
    }

    /**
     * Calculates the current time, depending on whether the editor is saving.
     *
     * @return the current time in nanoseconds
     */
    private val currentTimeNanos: Long
        get() = if (editorSaveState.isSaving) startTimeNanos + trimSettings.startTime else videoState.playbackTimer.currentPosition

    /**
     * The export frame rate, or 1.0 without video save settings.
     */
    val frameRate: Int
        get() = (saveSettings as? VideoEditorSaveSettings)?.let {
            // -1 means no export rate is set. The rate then falls back to the source's frame rate,
            // and to 60 when that is unknown.
            it.exportFrameRate.takeIf { frameRate -> frameRate != -1 }
                    ?: (loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60)
        } ?: 1
}
