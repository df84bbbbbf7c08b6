/*
 * Runs one of two jobs chosen by a_5: case 0 lowers the VideoUsageControl usage count and logs the
 * new value, and any other value unregisters and clears the network callback held by a
 * NetworkBreadcrumbsIntegration. b is cast to the type the chosen case needs, so a_5 and b must be
 * paired or run throws ClassCastException.
 */
package androidx.camera.camera2.internal

import android.content.Context
import android.net.ConnectivityManager
import androidx.camera.core.d0
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.NetworkBreadcrumbsIntegration

class A2(
    @JvmField val b: Any?,
    @JvmField val a_5: Int,
) : Runnable {
    override fun run() {
        when (a_5) {
            0 -> {
                val control = b as VideoUsageControl

                val videoUsage = control.videoUsage.decrementAndGet()
                // A negative count, such as -1 after one decrement from 0, is logged as an error
                // but left as is.
                if (videoUsage < 0) {
                    d0.e(
                        "VideoUsageControl",
                        "decrementUsage: mVideoUsage = $videoUsage, which is less than 0!"
                    )
                } else {
                    d0.a(
                        "VideoUsageControl",
                        "decrementUsage: mVideoUsage = $videoUsage"
                    )
                }
            }
            else -> {
                val integration = b as NetworkBreadcrumbsIntegration
                // The handle from d.acquire() is closed by use even if a step throws, so reading
                // and clearing g happen inside it.
                integration.d.acquire().use {
                    val callback = integration.g
                    if (callback != null) {
                        val context: Context = integration.a
                        val logger: ILogger = integration.c
                        val manager: ConnectivityManager? =
                            io.sentry.android.core.internal.util.a.c(context, logger)
                        if (manager != null) {
                            try {
                                manager.unregisterNetworkCallback(callback)
                            } catch (e: Throwable) {
                                logger.a(SentryLevel.WARNING, "unregisterNetworkCallback failed", e)
                            }
                        }
                        integration.c.c(SentryLevel.DEBUG, "NetworkBreadcrumbsIntegration removed.")
                    }
                    // g is cleared even when no ConnectivityManager was found, so a later run has
                    // nothing to unregister.
                    integration.g = null
                }
            }
        }
    }
}
