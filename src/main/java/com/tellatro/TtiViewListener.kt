/*
 * Registers with ReactFindViewUtil by native id and, once the view is found, attaches a pre-draw
 * listener to it; on that view's first draw it takes the time, detaches itself and the tracker's
 * other pending listeners, logs through the tracker's logger and notifies its TTI listeners under
 * a lock on the tracker.
 */
package com.tellatro

import android.view.View
import android.view.ViewTreeObserver
import com.facebook.react.uimanager.util.ReactFindViewUtil

/**
 * Reports time-to-interactive once the view with the given native id is first about to be drawn.
 */
class TtiViewListener(val tracker: LegacyVersion, private val nativeId: String) : ReactFindViewUtil.OnViewFoundListener {
    override fun getNativeId(): String {
        return nativeId
    }

    override fun onViewFound(v: View) {
        v.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The started flag lives on the shared tracker, so only the first pre-draw
                    // among all its listeners reports.
                    if (!tracker.started) {
                        tracker.started = true
                        val currentTime = System.currentTimeMillis()
                        v.viewTreeObserver.removeOnPreDrawListener(this)

                        // Every pending find-view listener is unregistered and the list cleared,
                        // since tracking has ended.
                        val pendingListeners = tracker.pendingListeners
                        for (i in pendingListeners.indices) {
                            val listener = pendingListeners[i] as ReactFindViewUtil.OnViewFoundListener
                            ReactFindViewUtil.removeViewListener(listener)
                        }
                        pendingListeners.clear()

                        tracker.logger.markTti(nativeId, null, -1, currentTime)

                        synchronized(tracker) {
                            tracker.ttiListeners.forEach { ttiListener -> ttiListener.ttiEnded(nativeId, currentTime) }
                        }

                        // Both branches return true, so drawing is never cancelled.
                        return true
                    }
                    return true
                }
            },
        )
    }
}
