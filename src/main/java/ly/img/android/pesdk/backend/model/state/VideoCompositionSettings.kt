/*
 * Keeps the ordered list of video parts that make up a composition and maps a time on the composed
 * timeline to one of those parts. The list lives in a settings property whose reads and writes go
 * through partListLock, and each part reads its previous and next links under the same lock. A
 * part computes its start time from the end of the part before it, so times cascade down the
 * chain. syncParts and onRestore create a single full-length part from the loaded source when the
 * list is empty or outdated, and they attach this settings object to the parts. A part's trim
 * setters call back into updateStartTime, which recomputes the video duration and resets
 * TrimSettings.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write

import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.CompositionSettingsListener
import ly.img.android.pesdk.backend.model.MediaTimeline
import ly.img.android.pesdk.backend.model.VideoSegment
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Settings class holding the video parts of a composition
 */
open class VideoCompositionSettings : ImglySettings {
    /**
     * When true, the next syncParts call rebuilds or resets the parts even though a first part
     * already exists.
     */
    @JvmField
    var dirty = false
    private val videoState by lazy { getState(VideoState::class.java) }
    private val trimSettings by lazy { getState(TrimSettings::class.java) }

    /**
     * The last four arguments give the delegate the read-lock and write-lock acquire and release
     * calls of partListLock.
     */
    private val videosDelegate = ImglySettings.SettingsProperty(
            DataSourceArrayList<MediaTimeline>(true),
            DataSourceArrayList::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf(),
            null,
            ::acquirePartListReadLock,
            ::releasePartListReadLock,
            { partListLock.writeLock().lock() },
            { partListLock.writeLock().unlock() })


    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Get the current parts of the Composition
     */
    val videosValue: DataSourceArrayList<MediaTimeline> by videosDelegate

    /**
     * A fair lock, so waiting threads get it in arrival order. It is reentrant, so part getters
     * can take the read lock again while a caller already holds the read or write lock.
     */
    val partListLock = ReentrantReadWriteLock(true)

    /**
     * Returns the current video part for the given time.
     *
     * @param offset Relative index of a part are you are looking for. ( -1 returns the previous part )
     * @param loop If you have an offset and go out of bounds. Return part 1 again? ( If you step forward one from the last )
     * @param time From where to start the search.
     * @param ignoreTrim Don't apply start trim position to the timeline an do not calculate the whole video without this offset
     */
    fun getPartAtTime(offset: Int = 0, loop: Boolean = false, time: Long, ignoreTrim: Boolean = false): MediaTimeline? {
        return partListLock.read {
            videosValue.getOrNull(findPartIndex(offset, loop, time, ignoreTrim))
        }
    }

    fun findPartIndex(offset: Int, loop: Boolean, time: Long, ignoreTrim: Boolean): Int {
        return partListLock.read {
            // Start and end bound the playable window; an end trim below zero means the window
            // runs to the end of the last part.
            val start = if (ignoreTrim) 0L else trimSettings.startTime
            val endTrim = trimSettings.endTime

            val end = when {
                ignoreTrim || endTrim < 0L ->
                    (videosValue.lastOrNull()?.endTime ?: 0L) - (videosValue.firstOrNull()?.startTime ?: 0L)
                else ->
                    endTrim
            }

            // In loop mode, time wraps into the window. With start 0 and end 60, a time of 70
            // gives a lookUp of 10; the divisor of at least 1 prevents division by zero on an
            // empty window.
            val lookUp = if (loop) {
                (time - start) % Math.max(end - start, 1L) + start
            } else time

            if (!loop && lookUp !in start..end) return@read -1

            var targetIndex = -1
            var previousEnd = 0L
            var firstIncludedIndex = -1
            var lastIncludedIndex = -1
            // previousEnd sums the trimEnd of earlier parts, so for each part it is that part's
            // own start. targetIndex ends on the last part starting at or before lookUp. Example:
            // lengths 10, 20, 30 and a time of 25 select index 1.
            videosValue.forEachIndexed { index, timeline ->
                val endTime = timeline.endTime
                // firstIncludedIndex is the first part that ends at or after the trim start.
                // lastIncludedIndex is the last part that starts at or before the trim end.
                if (endTime >= start && firstIncludedIndex == -1) {
                    firstIncludedIndex = index
                }
                if (previousEnd <= end) {
                    lastIncludedIndex = index
                }
                if (previousEnd <= lookUp) {
                    targetIndex = index
                }
                previousEnd += timeline.trimEnd
            }
            if (targetIndex < 0) return@read -1

            (if (loop) {
                // Wraps the offset inside the included parts. With 3 parts, index 2 and offset +1
                // give ((2+1-0)%3+3)%3 = 0. Adding loopRange before the second modulo keeps
                // negative offsets non-negative.
                val loopRange = Math.max(lastIncludedIndex - firstIncludedIndex + 1, 1)
                ((targetIndex + offset - firstIncludedIndex) % loopRange + loopRange) % loopRange + firstIncludedIndex
            } else {
                // Without loop, an offset that steps outside the included range gives -1.
                targetIndex + offset
            }).takeIf { it in firstIncludedIndex..lastIncludedIndex } ?: -1
        }
    }

    fun syncParts() {
        var firstPart: MediaTimeline?
        partListLock.read {
            // Force update
            videosValue
            // The first part is read under the read lock, but the decision below runs after the
            // lock is released.
            firstPart = videosValue.firstOrNull()
        }
        // Checks if a video part exists and creates one otherwise
        if (dirty || firstPart == null) {
            // Without a loaded source, nothing is changed and dirty stays set.
            val videoSource = getState(LoadState::class.java).videoSource ?: return

            if (videoSource.sourceType == VideoSource.SOURCE_TYPE.EMPTY) {
                dirty = false
                // no video to work with
                return
            }

            // This is also true when there is no part yet. The list is then replaced by one
            // segment from 0 with end -1, and the part takes the full source duration as its
            // length.
            if (firstPart?.videoSource != videoSource) {
                partListLock.write {
                    videosValue.clear()
                    videosValue.add(CompositionPartImpl(VideoSegment(videoSource, 0L, -1L)).also {
                        it.settings = this
                    })
                }
                dispatchEvent("VideoCompositionSettings.VIDEO_LIST_CHANGED", false)
            } else {
                // If the existing part is trimmed, it is reset to the full source. Each setter
                // also calls updateStartTime(true) and notifies the part's listeners.
                firstPart?.let { firstPart ->
                    if (firstPart.isPlaying) {
                        firstPart.trimStart = 0L
                        firstPart.position = -1L
                    }
                }
            }
            updateStartTime(false)
            dirty = false
        }
    }

    fun updateStartTime(updateTrim: Boolean) {
        // The duration is the last part's end minus one, or 1 when there are no parts.
        videoState.durationNano = videosValue.lastOrNull()?.endTime?.minus(1) ?: 1L
        if (updateTrim) {
            // Resetting to 0 and -1 widens the trim window to the whole composition.
            trimSettings.let {
                it.startTime = 0L
                it.endTime = -1L
            }
        }
        dispatchEvent("VideoCompositionSettings.VIDEO_START_TIME", false)
    }

    /**
     * Equality and hash use only the uuid, so a part restored from a parcel equals the part it was
     * written from.
     */
    class CompositionPartImpl @JvmOverloads constructor(
            videoPart: VideoSegment,
            private val uuid: String = UUID.randomUUID().toString()
    ) : DataSourceArrayList.LinkedElement<MediaTimeline>, MediaTimeline, Parcelable {

        private val videoSourceValue = videoPart.videoSource
        private val audioSourceValue = AudioSource.create(videoSourceValue)
        override fun getVideoSource(): VideoSource = videoSourceValue
        override fun getAudioSource(): AudioSource = audioSourceValue

        private var trimStartValue: Long = videoPart.startTime
        override fun getTrimStart(): Long = trimStartValue
        override fun setTrimStart(value: Long) {
            trimStartValue = value
            settings?.updateStartTime(true)
            partListeners.onSettingsChanged(this)
        }
        /**
         * An end of zero or below in the segment means the full source duration from its format
         * info, or 0 if that info is unavailable.
         */
        private var trimEndRaw: Long = videoPart.let { if (it.endTime > 0) it.endTime else it.videoSource.fetchFormatInfo()?.durationInNano ?: 0L }
        override fun getDuration(): Long = trimEndRaw
        /**
         * With a positive raw end, this is the kept length: a raw end of 8 and a trim start of 2
         * give 6. Otherwise it falls back to the full source duration.
         */
        override fun getTrimEnd(): Long = if (trimEndRaw > 0) {
                trimEndRaw - trimStart
            } else {
                position
            }
        override fun getPosition(): Long = videoSource.fetchFormatInfo()?.durationInNano ?: 0L
        override fun setPosition(value: Long) {
                trimEndRaw = value
                settings?.updateStartTime(true)
                partListeners.onSettingsChanged(this)
            }
        /**
         * Detached parts have no settings, get null here, and so start at 0. Attached parts add up
         * the lengths of all earlier parts through the previous links.
         */
        override fun getStartTime(): Long = previous?.endTime ?: 0L
        override fun getEndTime(): Long = startTime + trimEnd

        /**
         * Kotlin's elvis binds tighter than !=, so this is true when either end differs from the
         * full source range.
         */
        override fun isPlaying(): Boolean = trimStart != 0L || trimEndRaw != videoSource.fetchFormatInfo()?.durationInNano ?: 0L

        private var previousPart: MediaTimeline? = null
        override fun getPrevious(): MediaTimeline? = settings?.partListLock?.read {
                previousPart
            }
        override fun setPrevious(value: MediaTimeline?) {
                previousPart = value
            }
        private var nextPart: MediaTimeline? = null
        override fun getNext(): MediaTimeline? = settings?.partListLock?.read {
                nextPart
            }
        override fun setNext(value: MediaTimeline?) {
                nextPart = value
            }
        override fun isLast(): Boolean = settings?.partListLock?.read {
                nextPart
            } == null

        val partListeners = PartListenerSet()

        /**
         * Held weakly; it is not written to the parcel, so onRestore and syncParts must set it
         * again.
         */
        private var settingsRef = WeakReference<VideoCompositionSettings>(null)
        var settings: VideoCompositionSettings?
            get() = settingsRef.get()
            set(value) {
                settingsRef = WeakReference(value)
            }

        /**
         * With a start time of 10 and a trim start of 2, a time of 3 maps to 11. toGlobalTime
         * undoes this mapping.
         */
        override fun toLocalTime(time: Long) = time + startTime - trimStart
        override fun toGlobalTime(time: Long) = time - startTime + trimStart

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The field order here must match the reads in CREATOR: the segment first, then the
            // uuid.
            dest.writeParcelable(VideoSegment(videoSource, trimStart, trimEndRaw), flags)
            dest.writeString(uuid)
        }

        override fun equals(other: Any?): Boolean {
            return this === other || uuid == (other as? CompositionPartImpl)?.uuid
        }

        override fun hashCode(): Int {
            return uuid.hashCode()
        }

        class PartListenerSet : WeakCallSet<CompositionSettingsListener>(), CompositionSettingsListener {

            /**
             * Forwards the change to every listener in the set.
             */
            override fun onSettingsChanged(part: CompositionPartImpl) {
                for (it in this) {
                    it.onSettingsChanged(part)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CompositionPartImpl> = object : Parcelable.Creator<CompositionPartImpl> {
                override fun createFromParcel(source: Parcel): CompositionPartImpl {
                    return CompositionPartImpl(
                            source.readParcelable(VideoSegment::class.java.classLoader)!!,
                            source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<CompositionPartImpl?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Rebuilds the state after unparcelling: it adds a full-length part if the list is empty, then
     * reattaches this settings object to every part. The cast requires every element to be a
     * CompositionPartImpl.
     */
    fun onRestore() {
        getState(LoadState::class.java).videoSource?.let { videoSource ->
            if (videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY && videosValue.size == 0) {
                videosValue.add(CompositionPartImpl(VideoSegment(videoSource, 0L, -1L)))
            }
        }
        for (part in videosValue) {
            (part as CompositionPartImpl).settings = this
        }

        // Unlike updateStartTime, this stores the last part's end without subtracting one, and
        // stores -1 when there are no parts.
        videoState.durationNano = videosValue.lastOrNull()?.endTime ?: -1L
    }

    /**
     * There are changes when there is more than one part, or when the only part uses a different
     * source from the load state or is trimmed.
     */
    final override val hasChanges: Boolean get() {
        val videoSource = getState(LoadState::class.java).videoSource
        val n = videosValue.firstOrNull()

        return videosValue.size > 1 || n != null && (n.videoSource != videoSource || n.isPlaying)
    }

    fun isCompositionEnabled(): Boolean = hasFeature(Feature.COMPOSITION)

    /**
     * acquire Lock
     */
    private fun acquirePartListReadLock() {
        partListLock.readLock().lock()
    }

    /**
     * release Lock
     */
    fun releasePartListReadLock() {
        // This must be paired with an earlier acquire on the same thread, because
        // ReentrantReadWriteLock rejects unlocking a read lock the thread does not hold.
        partListLock.readLock().unlock()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCompositionSettings> =
            object : Parcelable.Creator<VideoCompositionSettings> {
                override fun createFromParcel(source: Parcel): VideoCompositionSettings {
                    return VideoCompositionSettings(source)
                }

                override fun newArray(size: Int): Array<VideoCompositionSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
