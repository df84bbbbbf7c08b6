/*
 * One TTI measurement. watch registers a TtiViewListener per native id with ReactFindViewUtil and
 * keeps each one in pendingListeners. Listeners added through addTtiListener are held in
 * ttiListeners for the end of the measurement. Any number of ids can race in a single measurement.
 */
package com.tellatro

import com.facebook.react.uimanager.util.ReactFindViewUtil

/**
 * One time-to-interactive measurement: watches views by native id until the first of them is
 * drawn, then tells the logger and the listeners.
 */
class LegacyVersion(val logger: PerfLogger) {
    @JvmField
    var started = false

    /** The view listeners still waiting; cleared once TTI is recorded. */
    val pendingListeners = ArrayList<Any>()

    /**
     * Additions go through the synchronized addTtiListener.
     */
    val ttiListeners = mutableListOf<TtiListener>()

    interface TtiListener {
        fun ttiEnded(nativeId: String, time: Long)
    }

    fun watch(nativeIds: List<String>) {
        for (nativeId in nativeIds) {
            // Each listener is kept in pendingListeners and registered with ReactFindViewUtil,
            // which calls it when a view with that native id is found.
            val listener = TtiViewListener(this, nativeId)
            pendingListeners.add(listener)
            ReactFindViewUtil.addViewListener(listener)
        }
    }

    @Synchronized
    fun addTtiListener(listener: TtiListener) {
        ttiListeners.add(listener)
    }
}
