/*
 * Starts a refund for a retrieved payment intent: it announces the RefundPayment step, checks the
 * first charge against the requested currency, then either emits an error or begins refund-method
 * collection with ConfirmRefundCallback. The intent and the returned Cancelable are kept on
 * PaymentCancellation so the collection can be cancelled.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.RefundParameters

internal class RefundPaymentCallback(
    private val amount: Double,
    private val currency: String
) : (PaymentIntent) -> Unit {
    override fun invoke(paymentIntent: PaymentIntent) {
        val step = PaymentStep.RefundPayment
        PaymentEventEmitter.sendPaymentStatusEvent(PaymentStatus2.PaymentStepOnly(step))
        val chargeId = paymentIntent.charges.firstOrNull()?.id
        val sourceCurrency = paymentIntent.charges.firstOrNull()?.currency?.lowercase()
        // The compare ignores case. An intent with no charges gives a null source currency and
        // lands here as a currency mismatch, so the charge-id error below is reached only when a
        // charge exists without an id.
        if (sourceCurrency != currency.lowercase()) {
            val error = LocalErrors.REFUND_CURRENCY_MISMATCH
            PaymentEventEmitter.sendPaymentStatusEvent(
                PaymentStatus2.PaymentStepError(
                    step,
                    error,
                    PaymentCancellation.refundErrorMessage(error)
                )
            )
        } else if (chargeId != null) {
            val refundParams = RefundParameters.Builder(
                chargeId,
                amount.toLong(),
                currency,
            ).build()
            PaymentCancellation.pendingPaymentIntent = paymentIntent
            PaymentCancellation.pendingCancelable = Terminal.getInstance().collectRefundPaymentMethod(
                refundParams,
                callback = ConfirmRefundCallback(paymentIntent)
            )
        } else {
            val error = LocalErrors.REFUND_CHARGE_ID_MISSING
            PaymentEventEmitter.sendPaymentStatusEvent(
                PaymentStatus2.PaymentStepError(
                    step,
                    error,
                    PaymentCancellation.refundErrorMessage(error)
                )
            )
        }
    }
}
