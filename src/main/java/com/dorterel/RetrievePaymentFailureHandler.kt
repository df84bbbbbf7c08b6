/*
 * Reports a failed retrieval as a RetrievePayment step error, preferring PaymentCancellation's
 * refund-specific error and message.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.models.TerminalException

internal class RetrievePaymentFailureHandler : (TerminalException) -> Unit {
    override fun invoke(exception: TerminalException) {
        // Each part falls back when the refund lookup gives null: the error falls back to the
        // generic code mapping, and the message to the SDK's own text.
        val error = PaymentCancellation.mapRefundError(exception) ?: (ReaderUtils.toLocalError(exception.errorCode))
        val message = PaymentCancellation.refundErrorMessage(error) ?: exception.errorMessage
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepError(
                PaymentStep.RetrievePayment,
                error,
                message
            )
        )
    }
}
