/*
 * Turns the SDK Callback into one function: onComplete gets null on success and the exception on
 * failure.
 */
package com.dorterel

import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

class InvokingCallback(private val onComplete: (TerminalException?) -> Unit) : Callback {
  override fun onSuccess() {
    onComplete.invoke(null)
  }

  override fun onFailure(e: TerminalException) {
    onComplete.invoke(e)
  }
}
