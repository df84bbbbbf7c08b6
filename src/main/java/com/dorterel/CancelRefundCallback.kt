/*
 * Handles the result of cancelling a refund. Success clears PaymentCancellation.pendingCancelable.
 * Failure emits a CancelRefund step error that is always REFUND_PENDING_OR_FAILED, whatever the
 * exception's code, carrying the SDK's message.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

internal class CancelRefundCallback : Callback {
    override fun onFailure(e: TerminalException) {
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepError(PaymentStep.CancelRefund, LocalErrors.REFUND_PENDING_OR_FAILED, e.errorMessage),
        )
    }

    override fun onSuccess() {
        PaymentCancellation.pendingCancelable = null
    }
}
