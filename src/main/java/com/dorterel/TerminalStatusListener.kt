/*
 * Forwards terminal connection and payment status changes to JavaScript through ModuleReferenceE.
 * Each event carries the enum's name under a single key.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.fullstory.FS
import com.dorterel.emitters.ModuleReferenceE
import com.dorterel.model.EventName
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.PaymentStatus

class TerminalStatusListener : TerminalListener {
  override fun onConnectionStatusChange(status: ConnectionStatus) {
    // Only connection changes are also passed to FS.log_i, which uses toString rather than name.
    FS.log_i("ConnectionStatusChange", status.toString())
    ModuleReferenceE.module?.sendEvent(
      EventName.onConnectionStatusChange,
      Arguments.makeNativeMap(mapOf("connectionStatus" to status.name))
    )
  }

  override fun onPaymentStatusChange(status: PaymentStatus) {
    // No event is sent while ModuleReferenceE.module is null.
    ModuleReferenceE.module?.sendEvent(
      EventName.onPaymentStatusChange,
      Arguments.makeNativeMap(mapOf("paymentStatus" to status.name))
    )
  }

}
