/*
 * Writes one debug line before forwarding a request and another once its response returns.
 */
package com.alrolio.okhttp.interceptors

import com.alrolio.utilities.logd
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each outgoing request and the status code of its response.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val method = request.method
        logd("[okhttp] Request sent $url, $method")

        // If proceed throws, the exception propagates and the response line is never logged.
        val response = chain.proceed(request)

        // This URL comes from the response's own request, so it reflects the request as later
        // interceptors passed it on, not necessarily the one logged above.
        val responseUrl = response.request.url
        val code = response.code
        logd("[okhttp] Received response for $responseUrl with HTTP status code: $code")
        return response
    }
}
