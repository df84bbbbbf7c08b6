/*
 * Pairs a HeadlessWebviewModule with a script for a WebView value callback; each received value is
 * cast to WebView and passed to onModuleScriptValue as script, module, then view.
 */
package com.dranovio;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class ModuleScriptValueCallback implements ValueCallback {
    public final String script;
    public final HeadlessWebviewModule module;

    public ModuleScriptValueCallback(HeadlessWebviewModule headlessWebviewModule, String str) {
        this.script = str;
        this.module = headlessWebviewModule;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        HeadlessWebviewModule.onModuleScriptValue(this.script, this.module, (WebView) obj);
    }
}
