/*
 * Holds singleton state shared by the cancel and refund callbacks, along with helpers that turn
 * refund errors into LocalErrors values and text. pendingPaymentIntent is read when a cancel
 * succeeds. pendingCancelable is set to null by the refund callbacks once their request ends. The
 * refund callbacks call mapRefundError first and then look up the message for the resulting type.
 */
package com.dorterel

import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.model.CancelPaymentEvent
import com.dorterel.model.CancelPaymentStatus
import com.dorterel.model.LocalErrors
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.api.ApiErrorType
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.TerminalException
import kotlin.text.Regex
import kotlin.text.RegexOption

internal object PaymentCancellation {
    var pendingPaymentIntent: PaymentIntent? = null

    var pendingCancelable: Cancelable? = null

    // Success and failure handlers used by PaymentIntentCallbackAdapter
    internal class CallbackHolder {
        lateinit var onSuccess: (PaymentIntent) -> Unit
        lateinit var onFailure: (TerminalException) -> Unit
    }

    fun cancelPendingPaymentIntent() {
        // The value is copied into a local because a mutable property cannot be smart-cast after
        // the null check.
        val tempPaymentIntent = pendingPaymentIntent
        if (tempPaymentIntent == null) {
            PaymentEventEmitter.sendCancelPaymentEvent(
                CancelPaymentEvent.CancelPaymentError(
                    CancelPaymentStatus.CancelPaymentIntent,
                    LocalErrors.NO_PAYMENT_INTENT,
                    null,
                ),
            )
            // With no stored intent, nothing is sent to the Terminal and the only output is the
            // NO_PAYMENT_INTENT error, which has a null message.
            return
        }

        // A failed cancellation is reported as the failed collect cancellation is.
        val callbacks = CallbackHolder().apply {
            // Both lateinit handlers are assigned before the adapter is handed over. An unassigned
            // one would throw when the adapter invoked it.
            onSuccess = CancelPaymentSuccessHandler()
            onFailure = CancelPaymentCallback()::onFailure
        }
        Terminal.getInstance().cancelPaymentIntent(tempPaymentIntent, PaymentIntentCallbackAdapter(callbacks))
    }

    /**
     * Only these three types have text. Every other type yields null, so callers fall back to the
     * SDK's own message.
     */
    internal fun refundErrorMessage(errorType: LocalErrors) = when (errorType) {
        LocalErrors.REFUND_PENDING_OR_FAILED -> "Refund pending or unsuccessful"
        LocalErrors.REFUND_CHARGE_ID_MISSING -> "Charge is not found"
        LocalErrors.REFUND_CURRENCY_MISMATCH -> "Wrong currency"
        else -> null
    }

    /**
     * Returns null when there is no API error or no rule matches. The checks run in order, so a
     * card error whose declineCode is "charge_already_refunded" still maps to ALREADY_REFUNDED.
     * Both regexes are anchored with ^ and ignore case. "Charge ch_1 has already been refunded"
     * matches, but "The charge ch_1 has already been refunded" does not.
     */
    internal fun mapRefundError(e: TerminalException): LocalErrors? {
        val options = setOf(RegexOption.IGNORE_CASE)
        val api = e.apiError ?: return null

        return when {
            api.declineCode == "charge_already_refunded" -> LocalErrors.ALREADY_REFUNDED

            api.type == ApiErrorType.CARD_ERROR ->
                LocalErrors.REFUND_WRONG_CARD

            api.type == ApiErrorType.INVALID_REQUEST_ERROR -> {
                val msg = api.message
                when {
                    Regex("^Refund amount \\S+ is greater than", options).containsMatchIn(msg) ->
                        LocalErrors.REFUND_AMOUNT_ERROR

                    Regex("^Charge \\S+ has already been refunded", options).containsMatchIn(msg) ->
                        LocalErrors.ALREADY_REFUNDED

                    else -> null
                }
            }

            else -> null
        }
    }
}
