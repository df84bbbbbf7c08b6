// Stand-in for React Native's com.facebook.react.modules.network.OkHttpClientFactory (react-android).
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
  OkHttpClient createNewNetworkModuleClient();
}
