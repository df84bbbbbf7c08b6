/*
 * Handles a failed payment-method collection by first cancelling whatever payment intent is
 * pending, then emitting a CollectPaymentMethod step error that carries the reader error code
 * mapped to a local error and the SDK's message.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.models.TerminalException

internal class CollectPaymentMethodErrorHandler : (TerminalException) -> Unit {
    override fun invoke(exception: TerminalException) {
        PaymentCancellation.cancelPendingPaymentIntent()
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepError(
                PaymentStep.CollectPaymentMethod,
                ReaderUtils.toLocalError(exception.errorCode),
                exception.errorMessage
            )
        )
    }
}
