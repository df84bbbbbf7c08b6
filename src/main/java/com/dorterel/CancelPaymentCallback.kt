/*
 * Handles the result of a cancellation request: success moves on to cancelling the stored pending
 * PaymentIntent, and failure emits a CancelPaymentError tagged CancelPaymentIntent with the mapped
 * error code and the SDK's message.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.CancelPaymentEvent
import com.dorterel.model.CancelPaymentStatus
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.models.TerminalException

internal class CancelPaymentCallback : Callback {
    override fun onFailure(e: TerminalException) {
        PaymentEventEmitter.sendCancelPaymentEvent(
            CancelPaymentEvent.CancelPaymentError(
                CancelPaymentStatus.CancelPaymentIntent,
                ReaderUtils.mapErrorCode(e.errorCode),
                e.errorMessage,
            ),
        )
    }

    /**
     * PaymentCancellation reuses this class's onFailure for the PaymentIntent cancel step, so both
     * stages report failures the same way.
     */
    override fun onSuccess() {
        PaymentCancellation.cancelPendingPaymentIntent()
    }
}
