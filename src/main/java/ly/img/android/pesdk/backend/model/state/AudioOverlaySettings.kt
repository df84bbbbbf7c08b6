/*
 * Holds the audio overlay state for a video edit: the track, the start time and the volume
 * balance. Each value is a settingsProperty delegate. volume is a clamping front for a private
 * stored property. The settings count as enabled only when the audio feature is present. CREATOR
 * rebuilds them through the Parcel constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * Settings state for the audio track laid over the video: which track, where it starts in the
 * video, and how it is balanced against the video's own sound.
 */
open class AudioOverlaySettings : ImglySettings {

    // <editor-fold desc="Parcelable and HasState">
    constructor() : super()

    /**
     * This constructor restores the settings from a parcel; CREATOR relies on it.
     */
    constructor(parcel: Parcel) : super(parcel)
    // </editor-fold>

    /**
     * The audio track laid over the video, null for none.
     */
    var audioOverlay: AudioTrackAsset? by settingsProperty<AudioTrackAsset?>(null)

    /**
     * Where the overlay starts, in nanoseconds of the video.
     */
    var startTime: Long by settingsProperty(0L)

    /**
     * The stored value, which is written only through the volume setter and so stays within -1..1.
     */
    private var volumeValue: Float by settingsProperty(0f)

    /**
     * Balance of overlay and video sound (range -1..1): -1 only the video's sound, 0 both at full
     * volume, 1 only the overlay.
     */
    var volume: Float
        get() = volumeValue
        set(value) {
            // Out-of-range input is clamped rather than rejected: 1.5 becomes 1 and -3 becomes -1.
            volumeValue = MathUtils.clamp(value, -1f, 1f)
        }

    /**
     * These settings are active only when the audio feature is available.
     */
    final override val isFeatureEnabled: Boolean get() = hasFeature(Feature.AUDIO)

    /**
     * Android's Parcelable loader looks up this field by name.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel): AudioOverlaySettings = AudioOverlaySettings(source)

            override fun newArray(size: Int): Array<AudioOverlaySettings?> = arrayOfNulls(size)
        }
    }
}
