/*
 * Handles the first stage of a refund. Success chains into Terminal.confirmRefund, and the outcome
 * is then reported by a RefundStatusCallback that carries the same PaymentIntent. Failure clears
 * pendingCancelable and emits a RefundPayment step error.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException

internal class ConfirmRefundCallback(private val paymentIntent: PaymentIntent) : Callback {
    override fun onFailure(e: TerminalException) {
        // Refund-specific mapping wins and the generic code mapping is the fallback. For example,
        // a decline code of "charge_already_refunded" gives ALREADY_REFUNDED. refundErrorMessage
        // has no text for that type, so the SDK's errorMessage is sent instead.
        val errorType = PaymentCancellation.mapRefundError(e)
            ?: ReaderUtils.mapErrorCode(e.errorCode)
        PaymentCancellation.pendingCancelable = null
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepError(
                PaymentStep.RefundPayment,
                errorType,
                PaymentCancellation.refundErrorMessage(errorType) ?: e.errorMessage,
            ),
        )
    }

    override fun onSuccess() {
        Terminal.getInstance().confirmRefund(RefundStatusCallback(paymentIntent))
    }
}
