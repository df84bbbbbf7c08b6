/*
 * Turns payment and cancel-payment status objects into React Native maps and emits them through
 * the stored module. A caller must attach a module via setModule first; until then, or after
 * setting null, every send is dropped silently because the module is read with a safe call. Both
 * error variants go through buildErrorMap, so the nested error shape is the same on both event
 * names.
 */
package com.dorterel.emitters

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.dorterel.StripePosModule
import com.dorterel.model.CancelPaymentEvent
import com.dorterel.model.EventName
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.protocol.ModuleReceiver

object PaymentEventEmitter: ModuleReceiver {
  /**
   * Shared singleton state; null means no module is attached, and sends do nothing.
   */
  internal var module: StripePosModule? = null

  override fun setModule(module: StripePosModule?) {
    this.module = module
  }

  /**
   * Builds a {code, message} map; a null message becomes "N/A", so the message entry is never
   * null.
   */
  private fun buildErrorMap(errors: LocalErrors, message: String?): WritableNativeMap {
    return Arguments.makeNativeMap(
      mapOf(
        "code" to errors.errorCode,
        "message" to (message ?: "N/A")
      )
    )
  }

  /**
   * Fire the cancel payment status using the EventEmitter
   */
  fun sendCancelPaymentEvent(status: CancelPaymentEvent) {
    // The when covers both subclasses of the sealed class, so no else branch is needed. The error
    // variant nests the error map under "error".
    val map: WritableNativeMap = when (status) {
      is CancelPaymentEvent.CancelPaymentStep -> {
        Arguments.makeNativeMap(
          mapOf(
            "step" to status.step.stringName
          )
        )
      }
      is CancelPaymentEvent.CancelPaymentError -> {
        Arguments.makeNativeMap(
          mapOf(
            "step" to status.step.stringName,
            "error" to buildErrorMap(status.errorCode, status.message)
          )
        )
      }
    }

    this.module?.sendEvent(EventName.onCancelPayment, map)
  }

  /**
   * Fire the payment status using the EventEmitter; reader messages are not sent
   */
  fun sendPaymentStatusEvent(status: PaymentStatus2) {

    // ReaderMessageStep reaches else and yields null. Reader prompts therefore never produce an
    // onSwitchPaymentStep event.
    val event: WritableNativeMap? = when (status) {
      is PaymentStatus2.PaymentStepOnly -> {
        Arguments.makeNativeMap(
          mapOf(
            "step" to status.step.stringName
          )
        )
      }

      is PaymentStatus2.PaymentStepError -> {
        Arguments.makeNativeMap(
          mapOf(
            "step" to status.step.stringName,
            "error" to buildErrorMap(status.errorCode, status.message)
          )
        )
      }

      else -> null
    }
    event?.let {
      this.module?.sendEvent(EventName.onSwitchPaymentStep, it)
    }
  }
}
