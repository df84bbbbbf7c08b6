/*
 * Serves two operations chosen by the constructor id: a request header transform or coroutine
 * context merging.
 */
package com.alrolio.okhttp.interceptors;

import android.content.Context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import okhttp3.Request;

public final class RequestContextAdapter implements Function2 {
    public final int $id;

    public RequestContextAdapter(int id) {
        this.$id = id;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        // Id 0 expects a Request and Context; any other id adds the element to the context with
        // plus.
        switch (this.$id) {
            case 0:
                return WixHeaderTransforms.addBiUserAgentHeader((Request) first, (Context) second);
            default:
                return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
        }
    }
}
