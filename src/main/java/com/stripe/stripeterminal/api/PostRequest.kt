/*
 * Base class for POST requests. toRequest joins the base URL with the subclass path, attaches the
 * headers and posts the subclass body.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.Headers
import com.stripe.okhttp3.Request
import com.stripe.okhttp3.RequestBody
import com.stripe.stripeterminal.model.external.TerminalException
import kotlin.jvm.Throws

internal abstract class PostRequest : ApiRequest() {
    internal abstract val path: String
    internal abstract val body: RequestBody?
    internal abstract val headers: Headers

    @Throws(TerminalException::class)
    override fun toRequest(baseUrl: String): Request {
        // body must be non-null by the time this runs, or the !! throws a NullPointerException
        // instead of building the request.
        val builder = Request.Builder()
            .url(baseUrl + path)
            .headers(headers)
            .post(body!!)

        return builder.build()
    }
}
