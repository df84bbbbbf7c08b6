/*
 * Runs when a payment intent has been cancelled: it ignores the intent itself and only emits a
 * cancel-payment step event with status CancelPaymentIntentFinished.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.CancelPaymentEvent
import com.dorterel.model.CancelPaymentStatus
import com.stripe.stripeterminal.external.models.PaymentIntent

internal class CancelPaymentSuccessHandler : (PaymentIntent) -> Unit {
    override fun invoke(paymentIntent: PaymentIntent) {
        PaymentEventEmitter.sendCancelPaymentEvent(
            CancelPaymentEvent.CancelPaymentStep(
                CancelPaymentStatus.CancelPaymentIntentFinished
            )
        )
    }
}
