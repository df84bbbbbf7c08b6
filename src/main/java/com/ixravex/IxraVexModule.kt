/*
 * Provides a React Native module that opens an authentication URL in an auth tab and settles a JS
 * promise with the redirect URL or a cancel result. openAuth stores the promise and, when a
 * launcher has been registered, installs static callbacks that handleAuthResult and handleAuthUrl
 * forward to. Otherwise, or if launching throws, it opens a plain Custom Tab and resolves at once
 * with an "opened" result. Only one promise is pending at a time. resolveWithSuccess and
 * resolveWithCancel each settle it at most once by clearing it and both callbacks. An auth result
 * without a URI starts a short delay so that a URL callback can still resolve success.
 */
package com.ixravex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.activity.result.ActivityResultLauncher
import androidx.browser.auth.AuthTabIntent
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.fullstory.FS

import io.sentry.android.core.SentryLogcatAdapter

import kotlin.jvm.JvmStatic

class IxraVexModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * These statics are shared by every module instance, so the callbacks point at whichever
     * instance called openAuth last.
     */
    companion object {
        private const val TAG = "IxraVexModule"
        private const val CANCEL_DELAY_MS = 300L

        @JvmField
        var authTabLauncher: ActivityResultLauncher<Intent>? = null

        @JvmField
        var authTabCallback: ((AuthTabIntent.AuthResult) -> Unit)? = null
        @JvmField
        var authUrlCallback: ((Uri) -> Unit)? = null

        /**
         * Has to run before openAuth for the auth tab path to be taken; with no launcher, openAuth
         * uses the Custom Tabs fallback.
         */
        @JvmStatic
        fun registerLauncher(launcher: ActivityResultLauncher<Intent>) {
            authTabLauncher = launcher
        }

        /**
         * Does nothing once the callback has been cleared, for example after the promise was
         * settled or after cleanup.
         */
        @JvmStatic
        fun handleAuthResult(result: AuthTabIntent.AuthResult) {
            authTabCallback?.invoke(result)
        }

        @JvmStatic
        fun handleAuthUrl(uri: Uri) {
            authUrlCallback?.invoke(uri)
        }

        @JvmStatic
        fun cleanup() {
            authTabCallback = null
            authUrlCallback = null
        }
    }

    /**
     * Holds the promise of the current openAuth call; null means no call is waiting, so later
     * results are ignored.
     */
    private var pendingPromise: Promise? = null
    /**
     * True only during the cancel grace period; every resolution resets it, so the delayed check
     * then does nothing.
     */
    private var isWaitingForUrl = false
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName() = "IxraVexManager"

    @ReactMethod
    fun isAvailable(promise: Promise) {
        // A null package name means no browser that supports Custom Tabs was found.
        val packageName = CustomTabsClient.getPackageName(reactContext, null)
        val available = packageName != null
        FS.log_d(TAG, "isAvailable - CustomTabs: $available")
        promise.resolve(available)
    }

    @ReactMethod
    fun openAuth(
        authUrl: String,
        redirectHost: String,
        redirectPath: String,
        options: ReadableMap,
        promise: Promise
    ) {
        // Rejects before storing the promise, so pendingPromise stays unchanged.
        if (currentActivity == null) {
            promise.reject("NO_ACTIVITY", "No activity available")
            return
        }

        FS.log_d(TAG, "openAuth called with URL: $authUrl")
        FS.log_d(TAG, "redirectHost: '$redirectHost', redirectPath: '$redirectPath'")

        // Replaces any earlier pending promise; only this newest call can receive a result.
        pendingPromise = promise
        isWaitingForUrl = false

        val uri = authUrl.toUri()

        try {
            FS.log_d(TAG, "Launching AuthTabIntent")

            val intent = Intent(Intent.ACTION_VIEW)
            intent.putExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", true)
            if (!intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
                val extras = Bundle()
                extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null)
                intent.putExtras(extras)
            }
            intent.putExtras(Bundle())

            val launcher = authTabLauncher
            if (launcher != null) {
                // The callbacks are installed before launching so that a result delivered through
                // the companion reaches this instance.
                authTabCallback =  { result -> handleAuthResultInternal(result) }
                authUrlCallback = { callbackUri ->
                    FS.log_d(TAG, "URL callback invoked with: $callbackUri")
                    handleUrlResult(callbackUri)
                }
                intent.data = uri
                intent.putExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_HOST", redirectHost)
                intent.putExtra("androidx.browser.auth.extra.HTTPS_REDIRECT_PATH", redirectPath)

                launcher.launch(intent)
            } else {
                SentryLogcatAdapter.w(TAG, "AuthTab launcher not available, falling back to CustomTabs")
                // This path resolves the promise right away, without waiting for a redirect.
                launchCustomTabsFallback(uri, promise)
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "AuthTabIntent.launch failed: ${e.message}", e)
            launchCustomTabsFallback(uri, promise)
        }
    }

    private fun handleAuthResultInternal(authResult: AuthTabIntent.AuthResult) {
        val resultUri = authResult.resultUri
        val resultCode = authResult.resultCode

        FS.log_d(TAG, "AuthResult: resultCode=$resultCode, uri=$resultUri")

        // A URI counts as success whatever the result code. For example, RESULT_CANCELED with a
        // URI still resolves success, and only a null URI enters the wait.
        when {
            resultCode == Activity.RESULT_OK && resultUri != null -> {
                FS.log_d(TAG, "Auth success with URI: $resultUri")
                resolveWithSuccess(resultUri.toString())
            }

            resultUri != null -> {
                FS.log_d(TAG, "Auth completed with URI: $resultUri")
                resolveWithSuccess(resultUri.toString())
            }

            else -> {
                FS.log_d(
                    TAG,
                    "AuthTab returned cancelled/no URI - waiting ${CANCEL_DELAY_MS}ms for possible onNewIntent redirect"
                )
                isWaitingForUrl = true
                // Only authTabCallback is cleared; authUrlCallback stays set, so a URL arriving
                // during the delay resolves success and resets isWaitingForUrl.
                authTabCallback = null

                // Give a redirect delivered via onNewIntent a chance to arrive before cancelling
                mainHandler.postDelayed(
                    {
                        // Both checks prevent a second settle when a URL, closeAuth or cleanup
                        // came first.
                        if (isWaitingForUrl && pendingPromise != null) {
                            FS.log_d(TAG, "No redirect received after delay, resolving as cancelled")
                            resolveWithCancel()
                        }
                    },
                    CANCEL_DELAY_MS
                )
            }
        }
    }

    private fun handleUrlResult(resultUri: Uri) {
        FS.log_d(TAG, "URL result received: $resultUri (isWaitingForUrl=$isWaitingForUrl)")

        // A URL that arrives after the promise was settled or dropped is logged and ignored.
        if (pendingPromise == null) {
            SentryLogcatAdapter.w(TAG, "No pending promise for URL result")
            return
        }

        FS.log_d(TAG, "URL result success: $resultUri")
        resolveWithSuccess(resultUri.toString())
    }

    /**
     * Resolves with type "opened" as soon as the browser starts, and clears pendingPromise so that
     * later callbacks cannot resolve this promise again.
     */
    private fun launchCustomTabsFallback(uri: Uri, promise: Promise) {
        try {
            val activity = currentActivity
            if (activity == null) {
                promise.reject("NO_ACTIVITY", "No activity available")
                return
            }

            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()

            customTabsIntent.intent.setData(uri)
            ContextCompat.startActivity(activity, customTabsIntent.intent, customTabsIntent.startAnimationBundle)

            val result: WritableMap = Arguments.createMap().apply {
                putString("type", "opened")
                putString("message", "Browser opened. Handle redirect via deep linking.")
            }

            pendingPromise = null
            promise.resolve(result)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "CustomTabs launch failed: ${e.message}", e)
            promise.reject("LAUNCH_FAILED", "Failed to launch browser: ${e.message}")
        }
    }

    /**
     * Resolves the pending promise as cancel; does nothing when none is pending.
     */
    @ReactMethod
    fun closeAuth() {
        FS.log_d(TAG, "closeAuth called")
        resolveWithCancel()
    }

    /**
     * The early return makes a second result after the first a no-op. State is cleared before
     * resolving so that a callback fired during resolve finds nothing pending.
     */
    private fun resolveWithSuccess(url: String) {
        val promise = pendingPromise ?: return
        pendingPromise = null
        isWaitingForUrl = false
        authTabCallback = null
        authUrlCallback = null

        val result: WritableMap = Arguments.createMap().apply {
            putString("type", "success")
            putString("url", url)
        }
        promise.resolve(result)
    }

    private fun resolveWithCancel() {
        val promise = pendingPromise ?: return
        pendingPromise = null
        isWaitingForUrl = false
        authTabCallback = null
        authUrlCallback = null

        val result: WritableMap = Arguments.createMap().apply {
            putString("type", "cancel")
        }
        promise.resolve(result)
    }

    // region LifecycleEventListener
    override fun onHostResume() {
        // No-op
    }

    override fun onHostPause() {
        // No-op
    }

    /**
     * Drops the pending promise without settling it.
     */
    override fun onHostDestroy() {
        cleanupInstance()
    }
    // endregion

    override fun invalidate() {
        // Unregisters the listener added in init so that onHostDestroy is not called on a
        // discarded module.
        super.invalidate()
        reactContext.removeLifecycleEventListener(this)
        cleanupInstance()
    }

    /**
     * Unlike resolveWithCancel, this never resolves the promise. It also clears the shared
     * companion callbacks, which may belong to another instance.
     */
    private fun cleanupInstance() {
        pendingPromise = null
        isWaitingForUrl = false
        authTabCallback = null
        authUrlCallback = null
    }
}
