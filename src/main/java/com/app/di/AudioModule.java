/*
 * Dagger module that wires the audio pieces. An AudioManager yields a PcmToneSynthesizer, the
 * Application is wrapped as a ContextHolder, and the synthesizer plus a logger feed a single
 * AudioTrackToneEmitter.
 */
package com.app.di;

import android.app.Application;
import android.media.AudioManager;

import com.app.audio.AppContext;
import com.app.audio.AudioTrackToneEmitter;
import com.app.audio.ContextHolder;
import com.app.audio.PcmToneSynthesizer;
import com.app.audio.ToneSynthesizer;
import com.stripe.hardware.audio.EmvAudioToneEmitter;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.Provides;
import dagger.Reusable;

import javax.inject.Singleton;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

@dagger.Module
public final class AudioModule {
    @Provides
    @Reusable
    public final @NotNull ToneSynthesizer provideToneSynthesizer(@NotNull AudioManager audioManager) {
        return new PcmToneSynthesizer(audioManager);
    }

    @Provides
    @Reusable
    public final @NotNull ContextHolder provideContextHolder(@NotNull Application context) {
        return new AppContext(context);
    }

    /**
     * With Singleton scope, the component shares one emitter, so its two tones are rendered only
     * once.
     */
    @Provides
    @Singleton
    public final @NotNull EmvAudioToneEmitter provideToneEmitter(@NotNull ToneSynthesizer toneSynthesizer,
            @NotNull LoggerFactory loggerFactory) {
        // The logger is created for the emitter's own Kotlin class, so its entries are attributed
        // to AudioTrackToneEmitter.
        return new AudioTrackToneEmitter(toneSynthesizer, loggerFactory.create(Reflection.getOrCreateKotlinClass(AudioTrackToneEmitter.class)));
    }
}
