/*
 * Dagger factory that builds the tone emitter by pulling a ToneSynthesizer and a LoggerFactory
 * from its providers and handing them to AudioModule.provideToneEmitter. Every provide or get call
 * builds a new emitter. Nothing in this class caches the result; the Singleton scope annotation
 * only records metadata for the code that uses the factory.
 */
package com.app.di;

import com.app.audio.ToneSynthesizer;
import com.stripe.hardware.audio.EmvAudioToneEmitter;
import com.stripe.jvmcore.logging.terminal.log.LoggerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ToneEmitterFactory implements Factory {
  private final AudioModule module;

  private final Provider<ToneSynthesizer> toneSynthesizerProvider;

  private final Provider<LoggerFactory> loggerFactoryProvider;

  public ToneEmitterFactory(AudioModule module, Provider<ToneSynthesizer> toneSynthesizerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    this.module = module;
    this.toneSynthesizerProvider = toneSynthesizerProvider;
    this.loggerFactoryProvider = loggerFactoryProvider;
  }

  public EmvAudioToneEmitter provide() {
    // Both providers are queried on each call, so whether the inputs are shared depends on those
    // providers.
    return createToneEmitter(module, toneSynthesizerProvider.get(), loggerFactoryProvider.get());
  }

  @Override
  public Object get() {
    return provide();
  }

  public static ToneEmitterFactory create(AudioModule module,
      Provider<ToneSynthesizer> toneSynthesizerProvider,
      Provider<LoggerFactory> loggerFactoryProvider) {
    return new ToneEmitterFactory(module, toneSynthesizerProvider, loggerFactoryProvider);
  }

  public static EmvAudioToneEmitter createToneEmitter(AudioModule instance,
      ToneSynthesizer toneSynthesizer, LoggerFactory loggerFactory) {
    // checkNotNullFromProvides throws if the module method returns null, instead of passing null
    // on.
    return Preconditions.checkNotNullFromProvides(instance.provideToneEmitter(toneSynthesizer, loggerFactory));
  }
}
