package com.stripe.stripeterminal.api

import com.stripe.okhttp3.Request

/**
 * Represents a request made to the Stripe API. Provides a method to convert itself to an OkHttp
 * [Request] object.
 */
internal sealed class ApiRequest {
    /**
     * The base URL is supplied per call, so one request object can target any host.
     */
    abstract fun toRequest(baseUrl: String): Request
}
