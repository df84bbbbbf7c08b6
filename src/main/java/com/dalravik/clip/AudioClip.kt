/*
 * Joins raw audio clips that share a format, and loads a clip into a static AudioTrack ready for
 * playback.
 */
package com.dalravik.clip

import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.time.Duration

/** Raw audio bytes with their format and duration, playable as a static [AudioTrack]. */
class AudioClip(private val format: AudioFormat, private val duration: Duration, private val data: ByteArray) {
    fun concat(billing: AudioClip): AudioClip {
        // Formats are compared with equals; a mismatch throws rather than appending bytes in
        // different encodings.
        return if (format == billing.format) {
            AudioClip(format, duration + billing.duration, data + billing.data)
        } else {
            throw IllegalArgumentException("AudioFormat must match: $format != ${billing.format}")
        }
    }

    fun build(): AudioTrack {
        val audioTrack = AudioTrack.Builder().setAudioFormat(format).setBufferSizeInBytes(data.size).setTransferMode(AudioTrack.MODE_STATIC).setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY).build()
        // The buffer is exactly data.size, so this single write fills the static track before it
        // is returned.
        audioTrack.write(data, 0, data.size)
        return audioTrack
    }
}
