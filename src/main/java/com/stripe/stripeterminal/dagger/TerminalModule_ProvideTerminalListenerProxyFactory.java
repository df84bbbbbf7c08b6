/*
 * Dagger Provider for TerminalListenerProxy that delegates each get() to
 * TerminalModule.provideTerminalListenerProxy and rejects a null result with a
 * NullPointerException.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.TerminalListenerProxy;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TerminalModule_ProvideTerminalListenerProxyFactory implements Provider<TerminalListenerProxy> {
  private final TerminalModule module;

  public TerminalModule_ProvideTerminalListenerProxyFactory(TerminalModule module) {
    this.module = module;
  }

  @Override
  public TerminalListenerProxy get() {
    // Nothing is cached here, so each get() asks the module again; whether the same proxy is
    // returned is up to the module.
    return provideTerminalListenerProxy(module);
  }

  public static TerminalModule_ProvideTerminalListenerProxyFactory create(TerminalModule module) {
    return new TerminalModule_ProvideTerminalListenerProxyFactory(module);
  }

  public static TerminalListenerProxy provideTerminalListenerProxy(TerminalModule instance) {
    return Preconditions.checkNotNull(instance.provideTerminalListenerProxy(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
