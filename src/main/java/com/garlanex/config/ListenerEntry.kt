/*
 * Pairs a listener with the config that registered it, holding both weakly.
 */
package com.garlanex.config

import java.lang.ref.WeakReference

class ListenerEntry(listener: ConfigUpdateListener, config: SharedConfig) {
    val listenerRef = WeakReference<ConfigUpdateListener>(listener)
    val configRef = WeakReference<SharedConfig>(config)
}
