/*
 * Discards both outcomes. Its empty bodies behave the same as NoOpCallback.
 */
package com.dorterel

import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

class SilentCallback : Callback {
  override fun onSuccess() {
  }

  override fun onFailure(e: TerminalException) {
  }
}
