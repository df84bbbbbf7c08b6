/*
 * Receives the final outcome of Terminal.confirmRefund, which ConfirmRefundCallback starts. Every
 * branch first clears pendingCancelable. A refund whose status is "succeeded" emits
 * onRefundPayment with the PaymentIntent id. Any other status is reported as a
 * REFUND_PENDING_OR_FAILED step error, using the refund's failureReason or, failing that, the
 * fixed "Refund pending or unsuccessful" text. Exceptions follow the same mapping as
 * ConfirmRefundCallback: a refund-specific type first, the generic code second, then local text or
 * the SDK message.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.EventName
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.callable.RefundCallback
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.Refund
import com.stripe.stripeterminal.external.models.TerminalException

internal class RefundStatusCallback(private val paymentIntent: PaymentIntent) : RefundCallback {
    override fun onFailure(e: TerminalException) {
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

    override fun onSuccess(refund: Refund) {
        PaymentCancellation.pendingCancelable = null
        // The comparison is exact and case-sensitive, so a status such as "pending" takes the
        // error branch even though the SDK call itself succeeded.
        if (refund.status == "succeeded") {
            // A missing id is sent as the literal "unknown" so that the event map always has a
            // string.
            val paymentIntentId = paymentIntent.id ?: "unknown"
            PaymentEventEmitter.module?.sendEvent(
                EventName.onRefundPayment,
                Arguments.makeNativeMap(mapOf("paymentIntentId" to paymentIntentId)),
            )
        } else {
            PaymentEventEmitter.sendPaymentStatusEvent(
                PaymentStatus2.PaymentStepError(
                    PaymentStep.RefundPayment,
                    LocalErrors.REFUND_PENDING_OR_FAILED,
                    refund.failureReason
                        ?: PaymentCancellation.refundErrorMessage(LocalErrors.REFUND_PENDING_OR_FAILED),
                ),
            )
        }
    }
}
