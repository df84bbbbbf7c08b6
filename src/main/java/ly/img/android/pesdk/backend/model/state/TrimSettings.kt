/*
 * Stores trim times and limits as settings properties. Start, end and mute live in private backing
 * properties with invalidate tokens. The public startTime and endTime setters clamp each new value
 * against the other stored time and the duration limits before writing it. Each setter reads only
 * the other time as currently stored, so the order in which start and end are set decides which
 * one gets clamped.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings state for the trim range of the video: where playback and export start and end, the
 * limits of the trimmed length, and whether the audio is muted.
 * All times are in nanoseconds; an end time of -1 means the video is not trimmed at its end.
 */
open class TrimSettings : ImglySettings {

    // <editor-fold desc="Parcelable and HasState">
    constructor() : super()

    /**
     * This constructor restores the settings from a parcel; CREATOR relies on it.
     */
    constructor(parcel: Parcel) : super(parcel)
    // </editor-fold>

    /**
     * When the editor opens the trim tool by itself: ALWAYS, or IF_NEEDED (only when the video is
     * longer than [maxTrimNano]).
     */
    enum class ForceTrim {
        ALWAYS,
        IF_NEEDED
    }

    var forceTrim: ForceTrim by settingsProperty(ForceTrim.IF_NEEDED)

    /**
     * The shortest trimmed length allowed.
     */
    var minDurationNano: Long by settingsProperty(0L)

    /**
     * The longest trimmed length allowed; Long.MAX_VALUE means no limit.
     */
    var maxTrimNano: Long by settingsProperty(Long.MAX_VALUE)

    /**
     * Defaults are start 0 and end -1, the untrimmed video; writing these backing properties
     * directly would skip the clamps in the public setters.
     */
    private var startTimeValue: Long by settingsProperty(0L, invalidateTokens = arrayOf(START_TIME))
    private var endTimeValue: Long by settingsProperty(-1L, invalidateTokens = arrayOf(END_TIME))
    private var mutedValue: Boolean by settingsProperty(false, invalidateTokens = arrayOf(MUTE_STATE))

    /**
     * Where the trimmed video starts. Kept at or above zero and, while an end is set, so that the
     * trimmed length stays within [minDurationNano]..[maxTrimNano].
     */
    var startTime: Long
        get() = startTimeValue
        set(value) {
            val end = endTimeValue
            // With no end set, only a negative start is changed, raised to 0.
            startTimeValue = if (end < 0) {
                Math.max(value, 0L)
            } else {
                // Example: end 10 s, min 2 s and max 5 s keep the start within 5 s..8 s, so 1 s
                // becomes 5 s and 9 s becomes 8 s. With an end below min, both bounds are 0 and
                // the start becomes 0.
                MathUtils.clamp(value, Math.max(end - maxTrimNano, 0L), Math.max(end - minDurationNano, 0L))
            }
        }

    /**
     * Where the trimmed video ends, -1 for the end of the video. Kept so that the trimmed length
     * stays within [minDurationNano]..[maxTrimNano].
     */
    var endTime: Long
        get() = endTimeValue
        set(value) {
            val start = startTimeValue
            // Any negative value collapses to -1, the untrimmed end.
            endTimeValue = if (value < 0) {
                -1L
            } else {
                // Keeps start + maxTrimNano from overflowing: with the default Long.MAX_VALUE and
                // a start of 3 s the sum would wrap negative, so the bound is Long.MAX_VALUE
                // instead.
                val longest = if (maxTrimNano > Long.MAX_VALUE - start) Long.MAX_VALUE else start + maxTrimNano
                // Example: start 2 s, min 1 s and max 4 s keep the end within 3 s..6 s, so 10 s is
                // stored as 6 s.
                MathUtils.clamp(value, start + minDurationNano, longest)
            }
        }

    fun isMuted(): Boolean = mutedValue

    /**
     * Writes through the backing property declared with the MUTE_STATE token.
     */
    fun setMuted(muted: Boolean) {
        mutedValue = muted
    }

    /**
     * True when the exported video keeps its sound.
     */
    fun includesAudio(): Boolean = !mutedValue

    /**
     * These settings are active only when the trim feature is available.
     */
    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.TRIM)

    /**
     * These are the tokens passed as invalidateTokens to the backing properties above.
     */
    companion object {
        const val START_TIME = "TrimSettings.START_TIME"
        const val END_TIME = "TrimSettings.END_TIME"
        const val MUTE_STATE = "TrimSettings.MUTE_STATE"

        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)

            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }
}
