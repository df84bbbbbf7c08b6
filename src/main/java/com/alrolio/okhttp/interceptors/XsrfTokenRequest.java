/*
 * Adapts WixHeaderTransforms.addWixAppHeader to a Kotlin Function2 taking an okhttp Request and an
 * Android Context, returning the helper's result.
 */
package com.alrolio.okhttp.interceptors;

import android.content.Context;

import kotlin.jvm.functions.Function2;

import okhttp3.Request;

public final class XsrfTokenRequest implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object request, Object context) {
        return WixHeaderTransforms.addWixAppHeader((Request) request, (Context) context);
    }
}
