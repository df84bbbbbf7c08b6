/*
 * Contract for building a Tone from a duration, a frequency and a volume.
 */
package com.app.audio;

import org.jetbrains.annotations.NotNull;

public interface ToneSynthesizer {
    public @NotNull Tone generateTone(long duration, double frequency, float volume);
}
