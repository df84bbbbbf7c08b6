// Stand-in for React Native's com.facebook.react.modules.network.ReactCookieJarContainer (react-android).
package com.facebook.react.modules.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** Holds the cookie jar that the networking module sets; with none set, no cookies are kept. */
public class ReactCookieJarContainer implements CookieJarContainer {
  private CookieJar cookieJar = null;

  @Override
  public void setCookieJar(CookieJar cookieJar) {
    this.cookieJar = cookieJar;
  }

  @Override
  public void removeCookieJar() {
    this.cookieJar = null;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    if (cookieJar != null) {
      cookieJar.saveFromResponse(url, cookies);
    }
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    if (cookieJar == null) {
      return Collections.emptyList();
    }
    List<Cookie> valid = new ArrayList<>();
    for (Cookie cookie : cookieJar.loadForRequest(url)) {
      // Drops cookies with empty values; React Native instead keeps those and drops cookies whose
      // name or value is invalid in a header.
      if (cookie.value() != null && !cookie.value().isEmpty()) {
        valid.add(cookie);
      }
    }
    return valid;
  }
}
