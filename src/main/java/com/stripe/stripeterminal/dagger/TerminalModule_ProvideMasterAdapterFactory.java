/*
 * Supplies the combined Adapter to Dagger's object graph. It holds the module and four providers,
 * one per reader adapter kind. Each get() takes one instance from every provider and passes all
 * four to TerminalModule.provideMasterAdapter. The static provideMasterAdapter lets callers skip
 * the Provider wrappers and still get the non-null check.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.adapter.Adapter;
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter;
import com.stripe.stripeterminal.adapter.CotsProxyAdapter;
import com.stripe.stripeterminal.adapter.IpReaderAdapter;
import com.stripe.stripeterminal.adapter.SimulatedBbposAdapter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TerminalModule_ProvideMasterAdapterFactory implements Provider<Adapter> {
  /**
   * The module whose provideMasterAdapter builds the result; every get() calls this same instance.
   */
  private final TerminalModule module;

  private final Provider<BbposBluetoothAdapter> bbposAdapterProvider;

  private final Provider<CotsProxyAdapter> cotsProxyAdapterProvider;

  private final Provider<IpReaderAdapter> ipReaderAdapterProvider;

  private final Provider<SimulatedBbposAdapter> simulatedBbposAdapterProvider;

  public TerminalModule_ProvideMasterAdapterFactory(TerminalModule module,
      Provider<BbposBluetoothAdapter> bbposAdapterProvider,
      Provider<CotsProxyAdapter> cotsProxyAdapterProvider,
      Provider<IpReaderAdapter> ipReaderAdapterProvider,
      Provider<SimulatedBbposAdapter> simulatedBbposAdapterProvider) {
    this.module = module;
    this.bbposAdapterProvider = bbposAdapterProvider;
    this.cotsProxyAdapterProvider = cotsProxyAdapterProvider;
    this.ipReaderAdapterProvider = ipReaderAdapterProvider;
    this.simulatedBbposAdapterProvider = simulatedBbposAdapterProvider;
  }

  @Override
  public Adapter get() {
    // All four providers are queried on each call, in the order Bluetooth, proxy, IP, simulated,
    // and nothing is stored between calls. Whether the same adapter objects come back each time
    // depends only on the providers passed in.
    return provideMasterAdapter(module, bbposAdapterProvider.get(), cotsProxyAdapterProvider.get(), ipReaderAdapterProvider.get(), simulatedBbposAdapterProvider.get());
  }

  /**
   * Equivalent to the constructor and does no checking, so a null provider only fails once get()
   * calls it.
   */
  public static TerminalModule_ProvideMasterAdapterFactory create(TerminalModule module,
      Provider<BbposBluetoothAdapter> bbposAdapterProvider,
      Provider<CotsProxyAdapter> cotsProxyAdapterProvider,
      Provider<IpReaderAdapter> ipReaderAdapterProvider,
      Provider<SimulatedBbposAdapter> simulatedBbposAdapterProvider) {
    return new TerminalModule_ProvideMasterAdapterFactory(module, bbposAdapterProvider, cotsProxyAdapterProvider, ipReaderAdapterProvider, simulatedBbposAdapterProvider);
  }

  public static Adapter provideMasterAdapter(TerminalModule instance,
      BbposBluetoothAdapter bbposAdapter, CotsProxyAdapter cotsProxyAdapter,
      IpReaderAdapter ipReaderAdapter, SimulatedBbposAdapter simulatedBbposAdapter) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // a null adapter never reaches an injection site.
    return Preconditions.checkNotNull(instance.provideMasterAdapter(bbposAdapter, cotsProxyAdapter, ipReaderAdapter, simulatedBbposAdapter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
