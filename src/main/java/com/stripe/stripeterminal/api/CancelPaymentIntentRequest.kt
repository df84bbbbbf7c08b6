/*
 * Describes a POST that cancels the payment intent whose id is formatted into `path` using
 * `Locale.US`. The form body asks the API to expand `source` in the returned intent.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.FormBody
import com.stripe.okhttp3.Headers
import java.util.Locale

/**
 * A request to `/v1/payment_intents/:id/cancel`
 */
internal class CancelPaymentIntentRequest(
        intentId: String,
        override val headers: Headers
) : PostRequest() {
    override val body: FormBody

    override val path: String

    init {
        val builder = FormBody.Builder()

        builder.add("expand[]", "source")

        body = builder.build()
        path = String.format(Locale.US, "/v1/payment_intents/%s/cancel", intentId)
    }
}
