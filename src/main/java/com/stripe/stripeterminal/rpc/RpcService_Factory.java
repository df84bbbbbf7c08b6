/*
 * Dagger Provider for RpcService. get() takes an OkHttpClient and a Base64Encoder from their
 * providers and constructs a new RpcService from them. newInstance does the same construction from
 * plain values, without providers.
 */
package com.stripe.stripeterminal.rpc;

import com.stripe.okhttp3.OkHttpClient;
import com.stripe.stripeterminal.model.internal.Base64Encoder;

import javax.inject.Provider;

public final class RpcService_Factory implements Provider<RpcService> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Base64Encoder> encoderProvider;

  public RpcService_Factory(Provider<OkHttpClient> clientProvider,
      Provider<Base64Encoder> encoderProvider) {
    this.clientProvider = clientProvider;
    this.encoderProvider = encoderProvider;
  }

  @Override
  public RpcService get() {
    // A new RpcService is built on every call and this class keeps no reference to it. Whether the
    // client and encoder are shared depends on the providers passed in.
    return newInstance(clientProvider.get(), encoderProvider.get());
  }

  public static RpcService_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Base64Encoder> encoderProvider) {
    return new RpcService_Factory(clientProvider, encoderProvider);
  }

  public static RpcService newInstance(OkHttpClient client, Base64Encoder encoder) {
    return new RpcService(client, encoder);
  }
}
