/*
 * Renders a sine tone into a 16-bit mono PCM buffer and wraps it, together with its AudioFormat,
 * in a Tone. The sample rate is fixed at construction from the device's reported output rate.
 */
package com.app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;

import kotlin.time.Duration;

import org.jetbrains.annotations.NotNull;

public final class PcmToneSynthesizer implements ToneSynthesizer {
    private final int sampleRate;

    public PcmToneSynthesizer(@NotNull AudioManager audioManager) {
        // A missing or zero property falls back to 44100 Hz; a non-numeric value throws
        // NumberFormatException from parseInt.
        String property = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
        Integer propertyValue = property != null ? Integer.parseInt(property) : null;

        if (propertyValue != null && propertyValue == 0) {
            propertyValue = null;
        }

        this.sampleRate = propertyValue != null ? propertyValue : 44100;
    }

    @Override
    public @NotNull Tone generateTone(long duration, double frequency, float volume) {
        // NaN fails both comparisons, so it is rejected as well.
        if (!(0 <= volume && volume <= 1)) {
            throw new IllegalArgumentException("Volume must be between 0 and 1");
        }

        // Whole milliseconds times the rate, divided by 1000 and truncated: 200 ms at 48000 Hz
        // gives 9600 samples and a 19200-byte buffer.
        int numSamples = (int) (Duration.getInWholeMilliseconds_impl(duration) * this.sampleRate / 1000.0F);
        byte[] buffer = new byte[numSamples * 2];

        // 16-bit little-endian PCM samples
        for (int i = 0, k = 0; i < numSamples; i++) {
            short sample = (short) ((int) (Math.sin(frequency / this.sampleRate * (i * (2 * Math.PI))) * Short.MAX_VALUE * volume));
            buffer[k++] = (byte) (sample & 0x00ff);
            buffer[k++] = (byte) ((sample & 0xff00) >>> 8);
        }

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(this.sampleRate)
                .setEncoding(2)
                .setChannelMask(4)
                .build();

        return new Tone(audioFormat, duration, buffer, null);
    }
}
