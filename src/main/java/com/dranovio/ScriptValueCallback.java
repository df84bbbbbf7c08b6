/*
 * Holds a script for a WebView value callback; each received value is cast to WebView and
 * forwarded with the script to HeadlessWebviewModule.onScriptValue.
 */
package com.dranovio;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class ScriptValueCallback implements ValueCallback {
    public final String script;

    public ScriptValueCallback(String str) {
        this.script = str;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        HeadlessWebviewModule.onScriptValue((WebView) obj, this.script);
    }
}
