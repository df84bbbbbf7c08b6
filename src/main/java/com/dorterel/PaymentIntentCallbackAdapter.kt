/*
 * Adapts the SDK's PaymentIntentCallback to a CallbackHolder, passing each result unchanged to
 * whichever of its two lambdas applies. Both lambdas must be assigned before the SDK calls back.
 */
package com.dorterel

import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException

internal class PaymentIntentCallbackAdapter(
    private val callbacks: PaymentCancellation.CallbackHolder,
) : PaymentIntentCallback {
    override fun onFailure(e: TerminalException) = callbacks.onFailure(e)
    override fun onSuccess(paymentIntent: PaymentIntent) = callbacks.onSuccess(paymentIntent)
}
