// Stand-in for React Native's com.facebook.react.modules.network.CookieJarContainer (react-android).
package com.facebook.react.modules.network;

import okhttp3.CookieJar;

public interface CookieJarContainer extends CookieJar {
  void setCookieJar(CookieJar cookieJar);

  void removeCookieJar();
}
