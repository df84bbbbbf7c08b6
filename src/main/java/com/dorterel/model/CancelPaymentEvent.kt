/*
 * Cancel-payment progress: either a step alone, or a step with an error code and an optional
 * message.
 */
package com.dorterel.model

sealed class CancelPaymentEvent {
  class CancelPaymentError(
      val step: CancelPaymentStatus,
      val errorCode: LocalErrors,
      val message: String?
  ) : CancelPaymentEvent()

  class CancelPaymentStep(
      val step: CancelPaymentStatus
  ) : CancelPaymentEvent()
}
