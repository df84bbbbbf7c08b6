/*
 * Edits the selected sprite layer's start and end time within the video's trim range. It does this
 * by installing the get and set lambdas that the base TrimSlider calls. The state objects are
 * fetched lazily from stateHandler. Moving the playhead sets the playback timer and dispatches a
 * seek request. Timestamps are shown relative to the trim start.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.MathUtils
import kotlin.math.max
import kotlin.math.min

open class TrimSpriteSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : TrimSlider(context, attrs) {

    private val layerSettingsObservable by lazy { stateHandler.getState(LayerListSettings::class.java) }
    private val trimSettingsObservable by lazy { stateHandler.getState(TrimSettings::class.java) }
    private val videoStateObservable by lazy { stateHandler.getState(VideoState::class.java) }
    private val layerSettings get() = layerSettingsObservable
    /**
     * Null when the selected layer is not a sprite. Then the sprite setters do nothing, and the
     * getters fall back to the trim bounds.
     */
    private val spriteTrimSettings get() = layerSettings.selectedLayer as? SpriteLayerSettings
    private val trimSettings get() = trimSettingsObservable
    private val videoState get() = videoStateObservable
    // The end of the trimmed video (an unset end is the video's end).
    private val trimEnd get() = trimSettings.endTime.let { if (it < 0) videoState.getDurationNano() else it }

    init {
        checkLimits = false

        // overrides of the slider's theme attributes (attribute index to value)
        with(themeReader) {
            setAttributeValue(2, false)
            setAttributeValue(10, true)
            setAttributeValue(4, true)
            setAttributeValue(5, false)
        }

        // The visible window spans exactly the trim range.
        minVisibleTimeInNano = trimSettings.startTime
        maxVisibleTimeInNano = trimEnd

        getStartTimeInNanoseconds = { max(spriteTrimSettings?.startTimeInNano ?: 0L, trimSettings.startTime) }
        // The start is the given time shifted back by one frame less a nanosecond. It is clamped
        // between the trim start and the smaller of trimEnd and the sprite end minus one second,
        // floored at zero. Example: with trim 0 to 10 s and sprite end at 5 s, the start can be at
        // most 4 s.
        setStartTimeInNanoseconds = {
            spriteTrimSettings?.let { sprite ->
                val spriteMinStartTime = MathUtils.clamp(
                    it - singleFrameDuration + 1,
                    trimSettings.startTime,
                    min(trimEnd,
                            max(endTimeInNanoseconds - MINIMUM_SPRITE_DURATION_TO_SEE_START_INDICATOR, 0L)))
                sprite.startTimeInNano = spriteMinStartTime
            }
        }
        getCurrentTimeInNanoseconds = {
            videoState.playbackTimer.currentPosition
        }
        // The returned value is clamped to the trim range, and the seek uses the clamped time
        // converted through the selected video, if any.
        setCurrentTimeInNanoseconds = {
            val targetTime = MathUtils.clamp(it, trimSettings.startTime, trimEnd)
            val videoTime = selectedVideo?.toGlobalTime(targetTime) ?: targetTime
            videoState.playbackTimer.setPosition(singleFrameDuration + videoTime - 1)
            videoState.dispatchEvent("VideoState.REQUEST_SEEK", false)
            targetTime
        }
        // A negative sprite end means unset, so the sprite runs to trimEnd.
        getEndTimeInNanoseconds = {
            val spriteDuration = spriteTrimSettings?.endTimeInNanoValue ?: -1L
            if (spriteDuration < 0)
                trimEnd
            else
                min(spriteDuration, trimEnd)
        }
        setStartAndDuration = { start: Long, duration: Long ->
            spriteTrimSettings?.run {
                // The upper bound keeps start plus duration inside trimEnd, so a moved sprite
                // keeps its length. Example: with trim 0 to 10 s, a duration of 3 s and a
                // requested start of 9 s, the sprite starts at 7 s and ends at 10 s.
                val newStartTime = MathUtils.clamp(start,
                        trimSettings.startTime,
                        trimEnd - duration)
                startTimeInNano = newStartTime
                endTimeInNanoValue = newStartTime + duration
            }
        }
        // The end can't go below either the sprite's current start or the trim start, nor above
        // trimEnd.
        setEndTimeInNanoseconds = {
            spriteTrimSettings?.let { sprite ->
                val spriteMaxEndTime = MathUtils.clamp(it,
                        max(trimSettings.startTime, startTimeInNanoseconds),
                        trimEnd)
                sprite.endTimeInNanoValue = spriteMaxEndTime
            }
        }
        // The seek happens only after a drag of the end thumb, and only while a sprite is
        // selected.
        onSeekDone = {
            val spriteTrimSettings = spriteTrimSettings
            if (it == DraggedThump.END && spriteTrimSettings != null) {
                videoState.playbackTimer.setPosition(spriteTrimSettings.endTimeInNanoValue - 1)
                videoState.dispatchEvent("VideoState.REQUEST_SEEK", false)
            }
        }
    }

    /**
     * Example: with the trim starting at 2 s, a time of 5 s is shown as 3 s.
     */
    final override fun formatTimestamp(time: Long): String = super.formatTimestamp(time - trimSettings.startTime)

    companion object {
        /**
         * Minimum distance in nanoseconds kept between the start and the end of a sprite
         * when its start is moved.
         */
        private const val MINIMUM_SPRITE_DURATION_TO_SEE_START_INDICATOR = 1000000000L

    }

}
