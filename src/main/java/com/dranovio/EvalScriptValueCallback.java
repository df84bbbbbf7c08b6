/*
 * Carries a script string into a WebView value callback: each received value is cast to WebView
 * and passed with that script to HeadlessWebviewModule.onEvalScriptValue.
 */
package com.dranovio;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class EvalScriptValueCallback implements ValueCallback {
    public final String script;

    public EvalScriptValueCallback(String str) {
        this.script = str;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        HeadlessWebviewModule.onEvalScriptValue((WebView) obj, this.script);
    }
}
