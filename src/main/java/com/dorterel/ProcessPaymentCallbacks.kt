/*
 * Picks its behaviour from the type given at construction: type 0 reports a process-payment
 * failure, and any other type answers whether a gesture handler is done.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.models.TerminalException
import com.swmansion.gesturehandler.core.GestureHandler
import com.swmansion.gesturehandler.core.GestureHandlerOrchestrator

internal class ProcessPaymentCallbacks(private val type: Int) : (Any) -> Any {
    override fun invoke(param: Any): Any {
        when(type){
            0 -> {
                // Type 0 requires a TerminalException and any other type a GestureHandler; a
                // mismatch throws ClassCastException.
                val exception = param as TerminalException
                PaymentEventEmitter.sendPaymentStatusEvent(
                    PaymentStatus2.PaymentStepError(
                        PaymentStep.ProcessPayment,
                        ReaderUtils.toLocalError(exception.errorCode),
                        exception.errorMessage
                    )
                )
                return Unit
            }
            else -> {
                val event = param as GestureHandler
                // True only when the state is finished and isAwaiting is false.
                return GestureHandlerOrchestrator.isFinished(event.state) && !event.isAwaiting
            }
        }

    }
}
