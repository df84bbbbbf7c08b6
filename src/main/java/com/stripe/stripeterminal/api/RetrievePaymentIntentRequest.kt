/*
 * Builds a GET request that retrieves a payment intent, taking the intent id from the text of a
 * client secret. No query parameters are sent.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.Headers
import com.stripe.stripeterminal.model.external.TerminalException
import java.util.Locale
import kotlin.jvm.Throws

internal class RetrievePaymentIntentRequest @Throws(TerminalException::class) constructor(
    clientSecret: String,
    override val headers: Headers
) : GetRequest() {

    /**
     * The path is built at construction, so the constructor can throw TerminalException.
     */
    override val path = buildPath(clientSecret)

    override val queryParameters = null

    @Throws(TerminalException::class)
    private fun buildPath(clientSecret: String): String {
        val split = clientSecret.split("_secret_")

        if (split.isEmpty()) {
            throw TerminalException(TerminalException.TerminalErrorCode.INVALID_CLIENT_SECRET,
                "Invalid client secret.")
        }

        // For example, "pi_123_secret_abc" splits into "pi_123" and "abc", giving the path
        // /v1/payment_intents/pi_123. If the separator is absent, the whole secret is used as the
        // id.
        val id = split[0]
        return "/v1/payment_intents/%s".format(Locale.US, id)
    }
}
