/*
 * Reports a failed payment retrieval as a RetrievePayment step error, mapping the SDK error code
 * to a local error and passing the SDK's own message through unchanged.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.models.TerminalException

internal class RetrievePaymentErrorEmitter : (TerminalException) -> Unit {
    override fun invoke(exception: TerminalException) {
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepError(
                PaymentStep.RetrievePayment,
                ReaderUtils.toLocalError(exception.errorCode),
                exception.errorMessage
            )
        )
    }
}
