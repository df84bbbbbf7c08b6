// Stand-in for Stripe Terminal Android 4.x payment models (PaymentIntent, Charge, Refund, RefundParameters, Cart).
package com.stripe.stripeterminal.external.models

enum class PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, REQUIRES_CAPTURE, PROCESSING, CANCELED, SUCCEEDED }

class Charge(val id: String, val amount: Long, val currency: String?) {
    var amountRefunded: Long = 0
        internal set
}

class PaymentIntent(
    val id: String?,
    val amount: Long,
    val currency: String?,
) {
    /**
     * Outside this stub's module status can't be set, so it stays REQUIRES_PAYMENT_METHOD. The SDK
     * instead updates it from the payment intent the Stripe API returns.
     */
    var status: PaymentIntentStatus? = PaymentIntentStatus.REQUIRES_PAYMENT_METHOD
        internal set
    var charges: List<Charge> = emptyList()
        internal set
}

class Refund(
    val id: String,
    val amount: Long,
    val chargeId: String,
    val currency: String,
    val status: String?,
    val failureReason: String?,
)

class RefundParameters private constructor(val chargeId: String, val amount: Long, val currency: String) {
    class Builder(private val chargeId: String, private val amount: Long, private val currency: String) {
        fun build() = RefundParameters(chargeId, amount, currency)
    }
}

class CartLineItem private constructor(val description: String, val quantity: Int, val amount: Long) {
    class Builder(private val description: String, private val quantity: Int, private val amount: Long) {
        fun build() = CartLineItem(description, quantity, amount)
    }
}

class Cart private constructor(val currency: String, val tax: Long, val total: Long, val lineItems: List<CartLineItem>) {
    class Builder(private val currency: String, private val tax: Long, private val total: Long) {
        private var lineItems: List<CartLineItem> = emptyList()

        fun setLineItems(lineItems: List<CartLineItem>) = apply { this.lineItems = lineItems }

        fun build() = Cart(currency, tax, total, lineItems)
    }
}
