/*
 * Produces a video composition's audio as interleaved 16-bit samples by mixing, block by block,
 * the sound of each video part with an optional overlay track. Each part's decoded PCM is cached
 * per MediaTimeline behind a fair lock and created on demand by getPcm. The overlay's PCM is held
 * in a SingletonReference tied to the current overlay source. readData and getBufferFillRate both
 * hold the part-list read lock while they walk the parts, and they map part times to sample
 * indices through the three index helpers. release frees the mix buffer, the overlay data and
 * every cached part.
 */
package ly.img.android.pesdk.backend.decoder.sound

import com.fullstory.FS

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.pesdk.backend.encoder.AudioMuxer
import ly.img.android.pesdk.backend.model.MediaTimeline
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BufferCache
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.ShortDataSource
import ly.img.android.pesdk.utils.SingletonReference

/**
 * autoPreBuffer only reaches the overlay's PCMAudioData; getPcm always creates part data with
 * pre-buffering on.
 */
open class AudioCompositionPCMData(
        var stateHandler: StateHandler,
        autoPreBuffer: Boolean = false) : ShortDataSource {
    val videoCompositionSettings: VideoCompositionSettings by lazy { //Holds the Videos
        stateHandler.getState(VideoCompositionSettings::class.java)
    }
    val audioOverlaySettings: AudioOverlaySettings by lazy { // The overlay audio
        stateHandler.getState(AudioOverlaySettings::class.java)
    }
    val trimSettings: TrimSettings by lazy {
        stateHandler.getState(TrimSettings::class.java)
    }

    /**
     * Lookup depends on MediaTimeline equality, and entries remain until clearUnusedPcmCache or
     * release empties the map.
     */
    private val pcmCaches = HashMap<MediaTimeline, PCMAudioData>()
    private val cachesLock = ReentrantLock(true)
    /**
     * The lambdas compare the held data's source with the current overlay source, release the old
     * data, and build new data from the overlay source, or null when there is no overlay.
     */
    private val audioOverlayPcm = SingletonReference(
            { it?.audioSource != audioOverlay?.audioSource },
            { it?.release() },
            { audioOverlay?.audioSource?.let { PCMAudioData(it, autoPreBuffer) } }
    )
    /**
     * Scratch array reused across readData calls: each part and the overlay are first read into
     * it, then mixed into the caller's buffer.
     */
    private val mixBufferCache = BufferCache<ShortArray>()

    private fun firstIndex(timeline: MediaTimeline, sampleRate: Int): Long {
        return PCMAudioData.timeToIndex(sampleRate, timeline.trimStart)
    }

    private fun lastIndex(timeline: MediaTimeline, sampleRate: Int): Long {
        // A part's duration is its trim end in source time, not the trimmed length.
        return PCMAudioData.timeToIndex(sampleRate, timeline.duration)
    }

    /**
     * Where the part starts on the composition timeline, in samples; subtracting it turns a
     * composition index into a position inside the part.
     */
    private fun indexShiftOf(timeline: MediaTimeline, sampleRate: Int): Long {
        return PCMAudioData.timeToIndex(sampleRate, timeline.startTime)
    }

    open fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    override fun close() = release()
    override fun release() {
        mixBufferCache.clear()
        audioOverlayPcm.forceDestroy()

        pcmCaches.entries.forEach { it.value.release() }
        pcmCaches.clear()
    }


    /**
     * Despite the name, it releases and drops every cached part, so the next read recreates each
     * one through getPcm.
     */
    fun clearUnusedPcmCache() {
        cachesLock.withLock {
            pcmCaches.values.forEach { it.release() }
            pcmCaches.clear()
        }
    }

    val audioOverlay: AudioTrackAsset?
        get() = audioOverlaySettings.audioOverlay


    /**
     * Creation and insertion happen under the same lock, so concurrent callers asking for one
     * timeline share a single PCMAudioData.
     */
    private fun getPcm(timeline: MediaTimeline): PCMAudioData {
        cachesLock.withLock {
            var pcmAudioData = pcmCaches[timeline]
            if (pcmAudioData == null) {
                FS.log_i("audio", "create PCM fetch this " + timeline.audioSource.fetchMetadata().title)
                pcmAudioData = PCMAudioData(timeline.audioSource, true)

                pcmCaches[timeline] = pcmAudioData
            }
            return pcmAudioData
        }
    }

    /**
     * Fills buffer with the composition audio starting at sample index startIndex, then returns
     * the index that follows the block.
     */
    override fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long {
        val audioOverlayGlobalTimeVolume = audioOverlaySettings.volume
        val trimStart = trimSettings.startTime
        videoCompositionSettings.partListLock.readLock().lock()
        try {
            val impList = videoCompositionSettings.videosValue


            // Below full volume, the parts are mixed in and the overlay is blended at that volume.
            // At 1.0 or above, only the overlay is written, in the else branch.
            if (audioOverlayGlobalTimeVolume < 1.0f) {
                val mixBufferState = mixBufferCache.state
                var mixBuffer = mixBufferState.cache.valueOrNull
                // A cached array of a different length is handed to the cache's onRelease and
                // replaced, so the mix buffer always matches buffer.size.
                val isSameSize = mixBufferCache.valueOrNull?.size == buffer.size
                mixBufferState.valid = isSameSize
                if (mixBuffer == null || !isSameSize) {
                    mixBuffer?.let { mixBufferState.cache.onRelease(it) }
                    mixBuffer = ShortArray(buffer.size)
                    mixBufferState.cache.valueOrNull = mixBuffer
                }

                impList.forEach { timeline ->
                    val first = firstIndex(timeline, destinationSampleRate)
                    val last = lastIndex(timeline, destinationSampleRate)
                    // Converts the composition index into the part's source position. For example,
                    // with shift 88200, first 44100 and startIndex 100000, currentIndex is 55800.
                    val currentIndex = startIndex - indexShiftOf(timeline, destinationSampleRate) + first
                    // A part whose source range does not cover this position adds nothing to the
                    // block.
                    if (first <= currentIndex && currentIndex <= last) {
                        getPcm(timeline).readData(mixBuffer, currentIndex, destinationSampleRate, destinationOutputChannelCount)
                        // A mix time of 0 adds the part audio at full volume; the overlay volume
                        // further down balances it.
                        AudioMuxer.mixInto(buffer, mixBuffer, 0.0f)
                    }
                }

                // The overlay is mixed only for volumes from -1.0 up to just under 1.0; a lower
                // volume leaves just the parts.
                if (audioOverlayGlobalTimeVolume >= -1.0f) {
                    audioOverlayPcm.value?.let {
                        // The overlay position is offset by its start time minus the trim start.
                        it.readData(
                                mixBuffer,
                                startIndex + PCMAudioData.timeToIndex(destinationSampleRate, audioOverlaySettings.startTime - trimStart),
                                destinationSampleRate,
                                destinationOutputChannelCount)
                        AudioMuxer.mixInto(buffer, mixBuffer, audioOverlayGlobalTimeVolume)
                    }
                }
            } else {
                // Here the overlay overwrites the buffer directly, with no trim offset and no part
                // audio.
                audioOverlayPcm.value?.readData(buffer,
                        startIndex + PCMAudioData.timeToIndex(destinationSampleRate, audioOverlaySettings.startTime),
                        destinationSampleRate,
                        destinationOutputChannelCount)
            }
        } finally {
            // Runs on every exit path, so an exception from a decoder cannot leave the part list
            // read-locked.
            videoCompositionSettings.releasePartListReadLock()
        }
        // Advances by frames, not shorts: 2048 shorts over 2 channels move the index by 1024.
        return startIndex + buffer.size / destinationOutputChannelCount
    }


    /**
     * This method will be used to estimate the buffer fill rate.
     *
     * @param startIndex              the index where the reading starts (time of the rendering)
     * @param minIndex                the index where at least we can expect the fill rate and above (should be the currentIndex)
     * @param destinationSampleRate the output sample rate (eg. encoder sample rate)
     * @return fillRate between 0.0 and 1.0 o this DataSource can predict
     */
    open fun getBufferFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float {
        videoCompositionSettings.partListLock.readLock().lock()
        try {
            val impList = videoCompositionSettings.videosValue
            var fillRate = 1.0f
            // minIndex is already a sample index and is compared with sample indices directly.
            val minimalIndex = minIndex
            impList.forEach {
                val currentIndex = minimalIndex - indexShiftOf(it, destinationSampleRate)
                val first = firstIndex(it, destinationSampleRate)
                // Parts that end before minIndex are skipped; the others are asked from no earlier
                // than their trimmed start.
                if (currentIndex < lastIndex(it, destinationSampleRate))
                    fillRate = Math.min(fillRate, getPcm(it)
                            .getFillRate(
                                    startIndex,
                                    Math.max(currentIndex, first),
                                    destinationSampleRate))
            }

            val overlayShift = PCMAudioData.timeToIndex(destinationSampleRate, audioOverlaySettings.startTime)
            // The overlay position is clamped at 0, so the overlay's fill rate is queried even
            // before its start time.
            audioOverlayPcm.value?.getFillRate(startIndex,
                    Math.max(minimalIndex - overlayShift, 0L),
                    destinationSampleRate)?.also {
                fillRate = Math.min(fillRate, it)
            }
            return fillRate
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
    }

}
