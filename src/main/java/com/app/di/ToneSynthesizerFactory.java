/*
 * Dagger factory that produces a ToneSynthesizer through AudioModule.provideToneSynthesizer. Each
 * provide or get call asks the AudioManager provider again and builds a new synthesizer, whose
 * sample rate is read from that manager.
 */
package com.app.di;

import android.media.AudioManager;

import com.app.audio.ToneSynthesizer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class ToneSynthesizerFactory implements Factory {
  private final AudioModule module;

  private final Provider<AudioManager> audioManagerProvider;

  public ToneSynthesizerFactory(AudioModule module, Provider<AudioManager> audioManagerProvider) {
    this.module = module;
    this.audioManagerProvider = audioManagerProvider;
  }

  public ToneSynthesizer provide() {
    return provideSynthesizer(module, audioManagerProvider.get());
  }

  @Override
  public Object get() {
    return provide();
  }

  public static ToneSynthesizerFactory create(AudioModule module,
      Provider<AudioManager> audioManagerProvider) {
    return new ToneSynthesizerFactory(module, audioManagerProvider);
  }

  public static ToneSynthesizer provideSynthesizer(AudioModule instance, AudioManager audioManager) {
    // checkNotNullFromProvides rejects a null result from the module method.
    return Preconditions.checkNotNullFromProvides(instance.provideToneSynthesizer(audioManager));
  }
}
