/*
 * Seeds session and XSRF cookies into the WebView CookieManager for a URL, writing each only when
 * the URL has no cookie of that name yet.
 */
package com.alrolio.okhttp.interceptors;

import android.webkit.CookieManager;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class SessionCookies {
    @NotNull
    private static final String WIX_BROWSER_SESS = "_wix_browser_sess";
    @NotNull
    private static final String XSRF_TOKEN = "XSRF-TOKEN";

    static final void addWixBrowserSess(CookieManager cookieManager, String url) {
        if (url != null) {
            // Skipping an existing cookie keeps its value stable across calls; a null url skips
            // the lookup entirely.
            if (CookieParserKt.findCookie(cookieManager.getCookie(url), WIX_BROWSER_SESS) == null) {
                cookieManager.setCookie(url, WIX_BROWSER_SESS + "=" + UUID.randomUUID());
            }
        }
    }

    static final void addXSRFToken(CookieManager cookieManager, String url) {
        if (url != null) {
            if (CookieParserKt.findCookie(cookieManager.getCookie(url), XSRF_TOKEN) == null) {
                // The value is whole seconds then a random UUID: 12345678 ms gives
                // XSRF-TOKEN=12345|<uuid>.
                cookieManager.setCookie(url, XSRF_TOKEN + "=" + (System.currentTimeMillis() / 1000) + "|" + UUID.randomUUID());
            }
        }
    }
}
