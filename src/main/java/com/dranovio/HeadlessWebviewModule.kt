/*
 * Drives a hidden WebView from JS. Every call posts its work to the main thread, where the WebView
 * is created on first use with JavaScript and DOM storage turned on. evaluateJavaScript queues its
 * promise under the script text in pendingResults. The first result that comes back for that text
 * resolves the earliest promise queued for it. destroy frees the WebView, and the next call builds
 * a new one.
 */
package com.dranovio

import android.annotation.SuppressLint
import android.webkit.ValueCallback
import android.webkit.WebView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Runs pages and scripts in a WebView that is never shown. The WebView is made on the main thread
 * on first use; each call hands its work to it through a ValueCallback that receives the WebView.
 */
class HeadlessWebviewModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Only changed inside posts to the main thread; the private setter keeps other classes to
     * reading it.
     */
    internal var webView: WebView? = null
        private set
    /**
     * Keyed by script text, with each list in call order. The calling thread adds to it and the
     * main thread drains it, so both sides take its lock.
     */
    private val pendingResults = mutableMapOf<String, MutableList<Promise>>()

    override fun getName() = NAME

    @ReactMethod
    fun loadUrl(url: String) {
        withWebView(HandleScriptValueCallback(url))
    }

    @ReactMethod
    fun injectJavaScript(script: String) {
        withWebView(ScriptValueCallback(script))
    }

    @ReactMethod
    fun evalJavaScript(script: String) {
        withWebView(EvalScriptValueCallback(script))
    }

    /** Resolves with the script's result as JSON text, as WebView.evaluateJavascript gives it. */
    @ReactMethod
    fun evaluateJavaScript(script: String, promise: Promise) {
        synchronized(pendingResults) {
            // Queued before the work is posted, so the promise is in place before any result can
            // arrive.
            pendingResults.getOrPut(script) { mutableListOf() }.add(promise)
        }
        withWebView(ModuleScriptValueCallback(this, script))
    }

    @ReactMethod
    fun destroy() {
        MainThreadHandler.mainHandler.post {
            webView?.destroy()
            webView = null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("UNCHECKED_CAST")
    private fun withWebView(callback: ValueCallback<*>) {
        MainThreadHandler.mainHandler.post {
            // Created on first use, and again after destroy has cleared it.
            val view = webView ?: WebView(reactApplicationContext).also {
                it.settings.javaScriptEnabled = true
                it.settings.domStorageEnabled = true
                webView = it
            }
            (callback as ValueCallback<Any>).onReceiveValue(view)
        }
    }

    private fun resolveScript(script: String, value: String?) {
        val promise = synchronized(pendingResults) {
            // A result for a script with no waiting promise is dropped.
            val waiting = pendingResults[script] ?: return
            val first = waiting.removeAt(0)
            // Removing an emptied list keeps the map from holding a key for every script ever
            // evaluated.
            if (waiting.isEmpty()) pendingResults.remove(script)
            first
        }
        // Resolved outside the lock, so JS callbacks never run while the map is held.
        promise.resolve(value)
    }

    companion object {
        const val NAME = "HeadlessWebview"

        @JvmStatic
        fun onScriptValue(webView: WebView, script: String) {
            // No callback is passed, so the script's result is discarded.
            webView.evaluateJavascript(script, null)
        }

        /** The older way of running a script: a javascript: URL, whose result is dropped. */
        @JvmStatic
        fun onEvalScriptValue(webView: WebView, script: String) {
            webView.loadUrl("javascript:$script")
        }

        @JvmStatic
        fun onHandleScriptValue(webView: WebView, url: String) {
            webView.loadUrl(url)
        }

        @JvmStatic
        fun onModuleScriptValue(script: String, module: HeadlessWebviewModule, webView: WebView) {
            // The result goes back to the module under the same script text it was queued with.
            webView.evaluateJavascript(script) { value -> module.resolveScript(script, value) }
        }
    }
}
