/*
 * Adapts WixHeaderTransforms.addUserAgentHeader to a Kotlin Function2 taking a request and a
 * context, returning whatever that helper returns.
 */
package com.alrolio.okhttp.interceptors;

import android.content.Context;

import kotlin.jvm.functions.Function2;

import okhttp3.Request;

public final class BrowserCookieRequest implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object request, Object context) {
        return WixHeaderTransforms.addUserAgentHeader((Request) request, (Context) context);
    }
}
