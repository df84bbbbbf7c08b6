// Stand-in for the Stripe API behind the Terminal SDK (payment intents, charges, refunds), kept in memory. The app's
// backend creates payment intents here; the system property stripe.simulated.intents ("id:amount:currency,...")
// seeds some at start, each with the client secret "<id>_secret_sim".
package com.stripe.stripeterminal

import com.stripe.stripeterminal.external.api.ApiError
import com.stripe.stripeterminal.external.api.ApiErrorType
import com.stripe.stripeterminal.external.models.Charge
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.Refund
import com.stripe.stripeterminal.external.models.RefundParameters
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException

object SimulatedPaymentServer {
    private val intents = LinkedHashMap<String, PaymentIntent>()
    private var nextId = 1

    init {
        System.getProperty("stripe.simulated.intents")?.split(',')?.filter { it.isNotBlank() }?.forEach {
            val (id, amount, currency) = it.trim().split(':')
            intents[id + "_secret_sim"] = PaymentIntent(id, amount.toLong(), currency)
        }
    }

    /** Creates a payment intent as the app's backend does; returns its client secret. */
    @JvmStatic
    @Synchronized
    fun createPaymentIntent(amount: Long, currency: String): String {
        val id = "pi_sim_" + nextId++
        val clientSecret = id + "_secret_sim"
        intents[clientSecret] = PaymentIntent(id, amount, currency)
        return clientSecret
    }

    @Synchronized
    internal fun retrieve(clientSecret: String): PaymentIntent =
        intents[clientSecret] ?: throw TerminalException(
            TerminalErrorCode.STRIPE_API_ERROR, "No such payment_intent: '$clientSecret'",
            ApiError(ApiErrorType.INVALID_REQUEST_ERROR, "No such payment_intent: '$clientSecret'", "resource_missing"),
        )

    /** Charges the collected card; an amount ending in 05 (cents) is declined, as Stripe's test amounts are. */
    @Synchronized
    internal fun confirm(paymentIntent: PaymentIntent): PaymentIntent {
        if (paymentIntent.status != PaymentIntentStatus.REQUIRES_CONFIRMATION) {
            throw TerminalException(TerminalErrorCode.CONFIRM_INVALID_PAYMENT_INTENT, "PaymentIntent is ${paymentIntent.status}")
        }
        if (paymentIntent.amount % 100 == 5L) {
            paymentIntent.status = PaymentIntentStatus.REQUIRES_PAYMENT_METHOD
            throw TerminalException(
                TerminalErrorCode.DECLINED_BY_STRIPE_API, "Your card was declined.",
                ApiError(ApiErrorType.CARD_ERROR, "Your card was declined.", "card_declined", "generic_decline"),
            )
        }
        // The charge id is built from the intent id ("pi_sim_3" gives "ch_sim_3"), whereas Stripe
        // gives each charge an id of its own.
        paymentIntent.charges = listOf(Charge("ch_" + paymentIntent.id?.removePrefix("pi_"), paymentIntent.amount, paymentIntent.currency))
        paymentIntent.status = PaymentIntentStatus.SUCCEEDED
        return paymentIntent
    }

    @Synchronized
    internal fun cancel(paymentIntent: PaymentIntent): PaymentIntent {
        if (paymentIntent.status == PaymentIntentStatus.SUCCEEDED || paymentIntent.status == PaymentIntentStatus.CANCELED) {
            val message = "You cannot cancel this PaymentIntent because it has a status of ${paymentIntent.status?.name?.lowercase()}."
            throw TerminalException(TerminalErrorCode.STRIPE_API_ERROR, message, ApiError(ApiErrorType.INVALID_REQUEST_ERROR, message))
        }
        paymentIntent.status = PaymentIntentStatus.CANCELED
        return paymentIntent
    }

    @Synchronized
    internal fun refund(params: RefundParameters): Refund {
        val charge = intents.values.flatMap { it.charges }.firstOrNull { it.id == params.chargeId }
            ?: throw TerminalException(
                TerminalErrorCode.STRIPE_API_ERROR, "No such charge: '${params.chargeId}'",
                ApiError(ApiErrorType.INVALID_REQUEST_ERROR, "No such charge: '${params.chargeId}'", "resource_missing"),
            )
        if (charge.amountRefunded >= charge.amount) {
            val message = "Charge ${charge.id} has already been refunded."
            throw TerminalException(
                TerminalErrorCode.STRIPE_API_ERROR, message,
                ApiError(ApiErrorType.INVALID_REQUEST_ERROR, message, "charge_already_refunded", "charge_already_refunded"),
            )
        }
        if (params.amount > charge.amount - charge.amountRefunded) {
            val message = "Refund amount (${params.amount}) is greater than unrefunded amount on charge (${charge.amount - charge.amountRefunded})"
            throw TerminalException(TerminalErrorCode.STRIPE_API_ERROR, message, ApiError(ApiErrorType.INVALID_REQUEST_ERROR, message))
        }
        charge.amountRefunded += params.amount
        // Every refund of one charge gets the same id ("ch_sim_3" gives "re_sim_3" each time),
        // whereas Stripe gives each refund its own id.
        return Refund("re_" + charge.id.removePrefix("ch_"), params.amount, charge.id, params.currency, "succeeded", null)
    }
}
