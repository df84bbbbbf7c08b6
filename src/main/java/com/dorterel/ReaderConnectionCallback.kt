/*
 * Reports the outcome of a reader connection attempt to JavaScript. Success sends
 * onReaderConnected with an empty map and ignores the Reader it is given. Failure sends
 * onConnectionFailed with a code and a message.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.ModuleReferenceB
import com.dorterel.model.EventName
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException

class ReaderConnectionCallback : ReaderCallback {
  override fun onSuccess(reader: Reader) {
    ModuleReferenceB.module?.sendEvent(EventName.onReaderConnected, DeviceUtils.createEmptyMap())
  }

  override fun onFailure(e: TerminalException) {
    // The code is mapped through ReaderUtils, and a null message becomes "N/A". Nothing is sent
    // while ModuleReferenceB.module is null.
    val errors = ReaderUtils.prepareTerminalError(e.errorCode)
    val errorMessage = e.errorMessage
    ModuleReferenceB.module?.sendEvent(
      EventName.onConnectionFailed,
      Arguments.makeNativeMap(mapOf("code" to errors.errorCode, "message" to (errorMessage ?: "N/A")))
    )
  }
}
