/*
 * Sends RPC requests synchronously through the injected OkHttp client and turns I/O, status and
 * JSON failures into TerminalException. Both public calls go through sendRequest. It builds the
 * HTTP request with the shared encoder, blocks the calling thread in execute, and decodes the body
 * into RpcResponse with the shared Gson instance.
 */
package com.stripe.stripeterminal.rpc

import com.google.gson.JsonSyntaxException
import com.newrelic.agent.android.instrumentation.Instrumented
import com.stripe.okhttp3.OkHttpClient
import com.stripe.okhttp3.Response
import com.stripe.stripeterminal.GsonProvider
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.internal.Base64Encoder
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
@Instrumented
internal open class RpcService @Inject constructor(
    private val client: OkHttpClient,
    private val encoder: Base64Encoder
) {
    @Throws(TerminalException::class)
    fun reportEvent(request: ReportEventRequest): RpcResponse {
        return sendRequest(request)
    }

    @Throws(TerminalException::class)
    open fun reportTrace(request: ReportTraceRequest): RpcResponse {
        return sendRequest(request)
    }

    @Throws(TerminalException::class)
    private fun sendRequest(request: RpcRequest): RpcResponse {
        val response: Response
        try {
            response = client.newCall(request.toRequest(encoder)).execute()
        } catch (e: IOException) {
            throw TerminalException(
                TerminalException.TerminalErrorCode.REQUEST_TIMED_OUT,
                "RPC request timed out."
            )
        }

        return try {
            // The body is checked before the status, so a missing body is reported as an empty
            // response even when the status is an error.
            if (response.body() == null) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.STRIPE_API_ERROR,
                    "Empty response received."
                )
            }
            // isSuccessful is true only for status codes 200 to 299; any other status fails here
            // and the body is never read.
            if (!response.isSuccessful) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.STRIPE_API_ERROR,
                    "RPC request failed"
                )
            }

            GsonProvider.instance.fromJson(
                response.body()!!.string(),
                RpcResponse::class.java
            )
        } catch (e: JsonSyntaxException) {
            throw TerminalException(
                TerminalException.TerminalErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR,
                "Failed to decode RPC response."
            )
        } catch (e: IOException) {
            throw TerminalException(
                TerminalException.TerminalErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR,
                "Failed to decode RPC response."
            )
        }
    }
}
