/*
 * Answers connection-token requests by storing each callback under a fresh random UUID and
 * emitting an onCallForToken event that carries that id, the only key for finding the callback
 * again.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.ModuleReferenceA
import com.dorterel.model.EventName
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import java.util.Hashtable
import java.util.UUID

object TokenCallbackProvider : ConnectionTokenProvider {
    val pendingCallbacks = Hashtable<String, ConnectionTokenCallback>()
    var currentCallbackId: String? = null

    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        val callbackId = UUID.randomUUID().toString()
        pendingCallbacks[callbackId] = callback
        // With no module set, no event goes out, but the callback is still stored.
        ModuleReferenceA.module?.sendEvent(
            EventName.onCallForToken,
            Arguments.makeNativeMap(mapOf("callbackId" to callbackId))
        )
    }

}
