/*
 * Binds a script string to a WebView value callback; each received value is cast to WebView and
 * forwarded with the script to HeadlessWebviewModule.onHandleScriptValue.
 */
package com.dranovio;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class HandleScriptValueCallback implements ValueCallback {
    public final String script;

    public HandleScriptValueCallback(String str) {
        this.script = str;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        HeadlessWebviewModule.onHandleScriptValue((WebView) obj, this.script);
    }
}
