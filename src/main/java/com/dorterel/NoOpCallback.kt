/*
 * Meets the SDK Callback type while ignoring both success and failure.
 */
package com.dorterel

import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

class NoOpCallback : Callback {
  override fun onSuccess() {

  }

  override fun onFailure(e: TerminalException) {

  }

}
