package ly.img.android.pesdk.backend.model.state

import kotlin.concurrent.read

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

open class VideoState : ImglyState(), ly.img.android.pesdk.backend.model.CompositionSettingsListener {

  private val loadStateLazy by lazy { getState(LoadState::class.java) }
  private val trimSettingsLazy by lazy { getState(TrimSettings::class.java) }

  val playbackTimer = ly.img.android.pesdk.utils.PlaybackClock()

  /** The time (in nanoseconds) a seek was asked for. */
  @JvmField
  val seekTime = java.util.concurrent.atomic.AtomicLong(0L)

  /** Pending request flags (e.g. "VideoState.REQUEST_SEEK"): set while the request is open. */
  private val flags = java.util.Collections.synchronizedSet(HashSet<String>())

  fun setFlag(flag: String, value: Boolean) {
    if (value) flags.add(flag) else flags.remove(flag)
  }

  var autoStart = true

  @Suppress("MemberVisibilityCanBePrivate")
  var paused = false

  var ready = false

  var trimmedDuration = 0L
  /**
   * Minus one marks the duration as not yet known; getDurationNano fetches it again while it stays
   * at that value.
   */
  @JvmField
  var durationNano = -1L
  private var playing = true

  @JvmField
  var presentationTime = 0L

  fun setPresentationTime(value: Long) {
    if (presentationTime != value) {
      presentationTime = value
      dispatchEvent("VideoState.PRESENTATION_TIME", false)
    }
  }

  fun play() {
    playing = true
    updatePlaybackTime()
    dispatchEvent("VideoState.VIDEO_START", false)
  }

  fun pause() {
    playing = false
    updatePlaybackTime()
    dispatchEvent("VideoState.VIDEO_STOP", false)
  }

  @Volatile
  var playbackEnabled = true

  /**
   * Lets the playback clock run while playing and not paused, otherwise holds it at its current position.
   */
  fun updatePlaybackTime() {
    // The clock runs only when playing and not paused, so pausing overrides a running play state.
    val longPlayback = isPlaying && !paused
    val playbackTime = playbackTimer
    if (longPlayback) {
      if (!playbackTime.looping) {
        // The offset is read under the timer's read lock so both fields come from one consistent
        // snapshot.
        val offset = playbackTime.lock.read { playbackTime.position - playbackTime.start }
        playbackTime.setNanoOffset(offset)
        playbackTime.looping = true
      }
    } else {
      playbackTime.setPosition(playbackTime.currentPosition)
    }
  }

  /**
   * True while the video is playing.
   */
  val isPlaying
    get() = playing

  fun selectVideo() {
    // Resetting to minus one forces the next getDurationNano call to query the load state again.
    durationNano = -1

    // No source is tracked here, so the branch below is never taken.
    val source: VideoSource? = null
    if (null != source) {
      trimmedDuration = -1
      val settings = trimSettingsLazy
      val startTimeLong = settings.startTime
      val endTimeLong = settings.endTime
      playbackTimer.run {
        setRange(startTimeLong, endTimeLong)
        setPositionAndRestart(0)
      }
      dispatchEvent("VideoState.VIDEO_SELECTED", false)
    }
  }

  final override fun onSettingsChanged(part: VideoCompositionSettings.CompositionPartImpl) {
  }

  fun updatePlaybackRange() {
    // A positive trimmed duration means the range is already settled, so the trim bounds are
    // applied only while it is zero or negative.
    if (trimmedDuration <= 0) {
      // The range is only updated while no trimmed duration is known.
      trimSettingsLazy.run {
        playbackTimer.setRange(startTime, endTime)
      }
    }
  }

  fun getDurationNano(): Long {
    if (durationNano == -1L) {
      // When no source or format info is available the value stays minus one and the lookup is
      // retried on the next call.
      durationNano = loadStateLazy.videoSource?.fetchFormatInfo()?.durationInNano ?: -1L
    }
    return durationNano
  }

  companion object {
    @JvmStatic
    fun resetPlaybackTime(videoState: VideoState) {
      // While playing the timer restarts from zero and keeps running; otherwise it is held at
      // zero.
      if (videoState.isPlaying) {
        videoState.playbackTimer.run {
          setNanoOffset(0)
          looping = true
        }
      } else {
        videoState.playbackTimer.setPosition(0)
      }
    }

  }

}
