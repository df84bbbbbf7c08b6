/*
 * Produces the IP reader adapter from the TerminalModule. On each get, it resolves the status
 * manager, the IP reader controller and the connection token manager, then passes those instances
 * to provideIpReaderAdapter. A null result is rejected. Dependencies stay unresolved until get is
 * called.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.ConnectionTokenManager;
import com.stripe.stripeterminal.TerminalStatusManager;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.ipreader.IpReaderController;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TerminalModule_ProvideIpReaderAdapterFactory
    implements Provider<IpReaderAdapter> {
  private final TerminalModule module;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  private final Provider<IpReaderController> ipReaderControllerProvider;

  private final Provider<ConnectionTokenManager> connectionTokenManagerProvider;

  public TerminalModule_ProvideIpReaderAdapterFactory(
      TerminalModule module,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<IpReaderController> ipReaderControllerProvider,
      Provider<ConnectionTokenManager> connectionTokenManagerProvider) {
    this.module = module;
    this.statusManagerProvider = statusManagerProvider;
    this.ipReaderControllerProvider = ipReaderControllerProvider;
    this.connectionTokenManagerProvider = connectionTokenManagerProvider;
  }

  /**
   * This pulls each dependency at call time, so the adapter shares the cached instances held by
   * the component.
   */
  @Override
  public IpReaderAdapter get() {
    return provideIpReaderAdapter(
        module, statusManagerProvider.get(),
            ipReaderControllerProvider.get(), 
            connectionTokenManagerProvider.get()); 
  }

  public static TerminalModule_ProvideIpReaderAdapterFactory create(
      TerminalModule module,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<IpReaderController> ipReaderControllerProvider,
      Provider<ConnectionTokenManager> connectionTokenManagerProvider) {
    return new TerminalModule_ProvideIpReaderAdapterFactory(
        module,
        statusManagerProvider,
        ipReaderControllerProvider,
        connectionTokenManagerProvider);
  }

  /**
   * This is the static path that the get method uses. It rejects a null adapter from the module
   * with a NullPointerException rather than returning it.
   */
  public static IpReaderAdapter provideIpReaderAdapter(
      TerminalModule instance,
      TerminalStatusManager statusManager,
      IpReaderController ipReaderController,
      ConnectionTokenManager connectionTokenManager) {
    return Preconditions.checkNotNull(
      instance.provideIpReaderAdapter(statusManager, ipReaderController, connectionTokenManager), 
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
