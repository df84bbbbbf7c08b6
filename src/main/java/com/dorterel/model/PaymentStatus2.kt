/*
 * Payment progress: a bare step, a step with an error code and an optional message, or a reader
 * prompt with optional Stripe Terminal input options.
 */
package com.dorterel.model

import com.stripe.stripeterminal.external.models.ReaderInputOptions

sealed class PaymentStatus2 {
  class PaymentStepError(
      val step: PaymentStep,
      val errorCode: LocalErrors,
      val message: String?
  ) : PaymentStatus2()

  class PaymentStepOnly(
      val step: PaymentStep
  ) : PaymentStatus2()

  class ReaderMessageStep(
    val message: ReaderMessage,
    val inputOptions: ReaderInputOptions?
  ) : PaymentStatus2()
}
