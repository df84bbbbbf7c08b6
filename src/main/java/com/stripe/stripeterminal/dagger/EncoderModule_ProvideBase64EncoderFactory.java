/*
 * Adapts the EncoderModule's Base64 encoder binding to a Provider. It calls the module on every
 * get and rejects a null result.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.model.internal.Base64Encoder;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EncoderModule_ProvideBase64EncoderFactory implements Provider<Base64Encoder> {
  private final EncoderModule module;

  public EncoderModule_ProvideBase64EncoderFactory(EncoderModule module) {
    this.module = module;
  }

  @Override
  public Base64Encoder get() {
    return provideBase64Encoder(module);
  }

  public static EncoderModule_ProvideBase64EncoderFactory create(EncoderModule module) {
    return new EncoderModule_ProvideBase64EncoderFactory(module);
  }

  /**
   * This reports a null from the module as a NullPointerException carrying the message below,
   * instead of passing null into the graph.
   */
  public static Base64Encoder provideBase64Encoder(EncoderModule instance) {
    return Preconditions.checkNotNull(
        instance.provideBase64Encoder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
