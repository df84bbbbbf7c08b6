/*
 * Reports the result of a request to cancel reader discovery to JavaScript as an event. Both
 * outcomes clear DiscoveryManager.discoveryCancelable, so a later startDiscovery call can pass its
 * check for a run in progress. Only success also drops the cached reader list.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.ModuleReferenceB
import com.dorterel.model.EventName
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

class CancelDiscoveryCallback : Callback {
  override fun onSuccess() {
    DiscoveryManager.discoveryCancelable = null
    DiscoveryManager.discoveredReaders = null
    ModuleReferenceB.module?.sendEvent(EventName.onDiscoveryCanceled, DeviceUtils.createEmptyMap())
  }

  override fun onFailure(e: TerminalException) {
    DiscoveryManager.discoveryCancelable = null
    // The error code goes through ReaderUtils, and a null SDK message is sent as "N/A".
    val errors = ReaderUtils.prepareTerminalError(e.errorCode)
    val errorMessage = e.errorMessage
    ModuleReferenceB.module?.sendEvent(
      EventName.onDiscoveryCancelWithError,
      Arguments.makeNativeMap(mapOf("code" to errors.errorCode, "message" to (errorMessage ?: "N/A")))
    )
  }
}
