package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import com.fullstory.FS
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.BlockingResult
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.ShortDataSource
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadSafeFlags
import ly.img.android.pesdk.utils.TerminableThread
import java.util.Arrays
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToLong

class AudioSourcePlayer(
  var stateHandler: StateHandler,
  audioSource: ShortDataSource? = null,
  private val usePreviewTime: Boolean = false,
  private val listenToGlobalMuteState: Boolean = false,
) {
  companion object {
    // Android only supports fixed stereo output
    const val CHANNEL_COUNT = 2
    const val SAMPLE_RATE = 44100
    private val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_COUNT, AudioFormat.ENCODING_PCM_16BIT)

    // *1000 to convert to nano seconds
    private val bufferTime: Long = (bufferSize * 1000000.0 / 2 / 44100).roundToLong() * 1000
  }

  //
  // Decoder Thread
  //
  /**
   * The decoder loop. While playback is active it reads samples from the audio source
   * and writes them to an [AudioTrack].
   */
  private val audioDecoderRunnable: (ThreadSafeFlags) -> Unit = { loop ->
    // The thread will terminate if loop not active
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

    // Set up audio output
    val audioTrack = AudioTrack(
      AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM
    )

    while (loop.active) {
      // All four conditions must hold to write audio; while autoStart is still pending nothing is
      // written, so the track is not started ahead of video playback.
      if (appIsInForeground && !isMuted && isPlaying && videoPlayState.autoStart == false) {
        var currentIndex = this.currentIndex

        // Get the current audio source index
        val playingTimePointer = videoPlayState.playbackTimer

        // Get time of buffer start
        val fullTime = PCMAudioData.indexToTime(SAMPLE_RATE, currentIndex)
        if (usePreviewTime) {
          val previewTime = playingTimePointer.currentPosition
          // When the preview clock has not moved since the last pass, the last played index is
          // reused, and playAudioAt then skips reading the source for it.
          if (previewTime == lastPreviewTime) {
            currentIndex = lastPlayedIndex
          } else {
            // check if we have a huge offset to the given time
            if (fullTime < previewTime - bufferTime || fullTime > previewTime + bufferTime) {
              // But we can use the preview time to play the correct time
              currentIndex = PCMAudioData.timeToIndex(SAMPLE_RATE, playingTimePointer.currentPosition)
              FS.log_i("audio-play", "Correct time shifted index " + PCMAudioData.timeToIndex(SAMPLE_RATE, playingTimePointer.currentPosition) + " " + this.currentIndex)
            }
          }
        } else {
          // check if we should do a manually seek on the player
          if (seekTime >= 0) {
            // A pending seek is consumed once and reset to -1, the value meaning no seek is
            // pending.
            currentIndex = PCMAudioData.timeToIndex(SAMPLE_RATE, seekTime)
            seekTime = -1
          }
        }

        if (audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
          audioTrack.play()
        }

        // Skips writing when the index equals recentlyPlayedIndex, which starts at -1.
        if (recentlyPlayedIndex != currentIndex) {
          this@AudioSourcePlayer.currentIndex = playAudioAt(audioTrack, currentIndex)
        }
      }

      // Sleeps up to one second per pass unless the loop is not idle, so a paused or muted player
      // wakes at least once a second to re-check its state instead of spinning.
      synchronized(loop.lock) {
        // And wait until a debounce call from outside
        if (loop.active && !doDecodeAndPlay.value) {
          try {
            (loop.lock as Object).wait(1000)
          } catch (ignore: InterruptedException) {
          }

        }
      }
    }

    // Clean up
    audioTrack?.flush()
    audioTrack?.release()
  }

  /**
   * Destroying the thread first sets doDecodeAndPlay to true before deactivating the loop and
   * terminating the thread.
   */
  private var decoderThread: SingletonReference<TerminableThread> = SingletonReference<TerminableThread>(destroy = { thread ->
    doDecodeAndPlay.set(true)
    thread.loop.active = false
    thread.terminate()
    Unit
  }, create = {
    // On create
    val decoderThread = TerminableThread("AudioSourceMixPlayer decoder", audioDecoderRunnable)
    decoderThread.start()
    decoderThread
  })

  private val trimSettings: TrimSettings by lazy {
    stateHandler.getState(TrimSettings::class.java)
  }

  private val videoPlayState: VideoState by lazy {
    stateHandler.getState(VideoState::class.java)
  }

  var audioSource: ShortDataSource? = audioSource
    set(value) {
      field = value
      // A new source restarts at time zero through the seek path.
      seekTime = 0
      updateShouldDecodeAndPlay()
    }

  //
  // Play
  //
  var isPlaying = false
    private set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }
  private var currentIndex = 0L
  private var isMuted: Boolean = trimSettings.isMuted()
    set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }

  /**
   * This controls if we have the right time to decode from the source or if we just wait for it
   * This is to prevent the app to reach 100% CPU usage
   */
  private var doDecodeAndPlay: BlockingResult
  private var recentlyPlayedIndex = -1L
  @Volatile
  private var seekTime = -1L
  private val lastPreviewTime = -1L
  var isStopped = false

  private var lastPlayedIndex = -1L
  private var appIsInForeground = true
    set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }
  private val sourceSampleBuffer = ShortArray(bufferSize / 2)
  private val startLock = ReentrantLock(true)

  /**
   * Fills one buffer from the source at startIndex, writes it to the track and returns the next
   * index. If anything throws, the error is printed and startIndex is returned, so the next pass
   * retries the same position.
   */
  private fun playAudioAt(audioTrack: AudioTrack, startIndex: Long = Long.MAX_VALUE): Long {
    try {
      // Clear buffer
      Arrays.fill(sourceSampleBuffer, 0.toShort())

      // Fallback next index when no read happens: the buffer holds interleaved stereo, so half its
      // length is the number of sample frames.
      var newIndex = startIndex + sourceSampleBuffer.size / 2

      val source = audioSource

      // With no source, or when startIndex was just played, the zeroed buffer is written as
      // silence.
      if (source != null && lastPlayedIndex != startIndex) {
        newIndex = source.readData(sourceSampleBuffer, startIndex, SAMPLE_RATE, CHANNEL_COUNT)
        lastPlayedIndex = startIndex
      }

      audioTrack.write(sourceSampleBuffer, 0, sourceSampleBuffer.size)

      return newIndex
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return startIndex
  }


  private fun updateShouldDecodeAndPlay() {
    doDecodeAndPlay.set(
      !isMuted
        && appIsInForeground
        && isPlaying
        && audioSource != null
    )
  }

  init {
    // Unlike updateShouldDecodeAndPlay, the initial value does not check audioSource.
    doDecodeAndPlay = BlockingResult(
      !isMuted
        && appIsInForeground
        && isPlaying
    )

    stateHandler.registerListener(this)
  }

  /**
   * Set a local variable to the in given [StateHandler]
   *
   * **Note:**
   * After altering the [StateHandler] consider to call [StateHandler.registerListener] resp.
   * [StateHandler.unregisterListener]. Or otherwise it can be that the
   * Object will not get updates sent from the given [StateHandler]
   *
   * @see StateHandler
   * @see StateHandler.registerListener
   * @see StateHandler.unregisterListener
   */
  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  fun finalize() {
    stateHandler.unregisterListener(this)
  }

  fun onAppPause() {
    appIsInForeground = false
  }

  fun onAppResume() {
    appIsInForeground = true
  }

  fun onAppStop() {
    stop()
  }

  fun onMuteChange() {
    if (listenToGlobalMuteState) {
      isMuted = trimSettings.isMuted()
    }
  }

  fun pause() {
    isStopped = false
    isPlaying = false
  }

  fun play() {
    isStopped = false
    isPlaying = true

    // The fair lock serialises concurrent play calls, so the decoder thread is created through the
    // singleton reference one caller at a time.
    startLock.withLock {
      decoderThread.value
    }
  }

  fun release() {
    finalize()
    stop()
  }

  fun stop() {
    // Sets a seek to zero so the next play starts from the beginning when the preview time is not
    // used.
    seekTime = 0
    isPlaying = false
    isStopped = true
    decoderThread.forceDestroy()
    audioSource?.release()
  }
}
