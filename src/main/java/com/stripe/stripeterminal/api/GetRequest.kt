/*
 * Base class for GET requests. Subclasses supply a path, optional query parameters and headers.
 * toRequest appends the path to the base URL, adds each query parameter and attaches the headers.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.Headers
import com.stripe.okhttp3.HttpUrl
import com.stripe.okhttp3.Request
import com.stripe.stripeterminal.model.external.TerminalException
import kotlin.jvm.Throws

internal abstract class GetRequest : ApiRequest() {
    internal abstract val path: String
    internal abstract val queryParameters: HashMap<String, String>?
    internal abstract val headers: Headers

    @Throws(TerminalException::class)
    override fun toRequest(baseUrl: String): Request {
        val urlBuilder: HttpUrl.Builder = HttpUrl.parse(baseUrl + path).newBuilder()
        val builder = Request.Builder()

        builder.headers(headers)

        // A null map adds no query string. HashMap iteration order is unspecified, so the order of
        // the parameters in the URL is too.
        queryParameters?.let {
            it.entries.forEach { entry ->
                urlBuilder.addQueryParameter(entry.key, entry.value)
            }
        }
        builder.url(urlBuilder.build())

        return builder.build()
    }
}
