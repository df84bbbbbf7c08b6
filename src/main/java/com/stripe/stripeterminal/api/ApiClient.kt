/*
 * Sends Stripe API requests synchronously through an `OkHttpClient` and turns the responses into
 * model objects or `TerminalException`s. Each public method logs, calls `sendRequest` with the
 * shared base URL, then passes the `Response` to `decodeResponse` with the class to decode into.
 * Network `IOException`s during the call become `REQUEST_TIMED_OUT`, and unreadable bodies become
 * `STRIPE_API_RESPONSE_DECODING_ERROR`. Non-2xx responses are parsed as `ApiError` and mapped to
 * error codes by `createTerminalException`. The instance keeps no state beyond its constructor
 * arguments.
 */
package com.stripe.stripeterminal.api

import com.google.gson.JsonSyntaxException
import com.stripe.okhttp3.OkHttpClient
import com.stripe.okhttp3.Response
import com.stripe.stripeterminal.GsonProvider
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.PaymentIntent
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.PAYMENT_DECLINED_BY_STRIPE_API
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.REQUEST_TIMED_OUT
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.SESSION_EXPIRED
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.STRIPE_API_ERROR
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.STRIPE_API_RESPONSE_DECODING_ERROR
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.UNSUPPORTED_READER_VERSION
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.UNSUPPORTED_SDK
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A single injected instance is shared, and every request goes through the same client and base
 * URL.
 */
@Singleton
internal class ApiClient @Inject constructor(
    private val baseUrl: String,
    private val client: OkHttpClient
) {

    companion object {
        private val LOGGER = Log.getLogger(ApiClient::class.java)
    }

    // Public ApiClient Methods
    // These are the methods that the rest of the SDK has access to.

    fun activateReader(request: ActivateReaderRequest): ActivateReaderResponse {
        LOGGER.d("activateReader")

        val response = sendRequest(request)

        return decodeResponse(response, ActivateReaderResponse::class.java)
    }

    fun cancelPaymentIntent(request: CancelPaymentIntentRequest): PaymentIntent {
        LOGGER.d("cancelPaymentIntent")

        val response = sendRequest(request)

        return decodeResponse(response, PaymentIntent::class.java)
    }

    fun confirmPaymentIntent(request: ConfirmPaymentIntentRequest): PaymentIntent {
        LOGGER.d("processPayment")

        val response = sendRequest(request)
        return decodeResponse(response, PaymentIntent::class.java)
    }

    fun generatePosSdkSession(request: GeneratePosRpcSessionRequest): GeneratePosRpcSessionResponse {
        LOGGER.d("generatePosRpcSession")

        val response = sendRequest(request)

        return decodeResponse(response, GeneratePosRpcSessionResponse::class.java)
    }

    fun listAllReaders(request: ListAllReadersRequest): ListAllReadersResponse {
        LOGGER.d("listAllReaders")

        val response = sendRequest(request)

        return decodeResponse(response, ListAllReadersResponse::class.java)
    }

    fun retrievePaymentIntent(request: RetrievePaymentIntentRequest): PaymentIntent {
        LOGGER.d("retrievePaymentIntent")

        val response = sendRequest(request)

        return decodeResponse(response, PaymentIntent::class.java)
    }

    // Private Methods

    private fun <T> decodeResponse(response: Response, c: Class<T>): T {
        // Success or failure is decided by the HTTP status, not by the shape of the JSON. A
        // missing body or body text falls through to the "Empty response received." throw below.
        try {
            val body = response.body()
            body?.let {
                // The body is read fully into a string here. An `IOException` while reading it is
                // reported as a decoding error, not as a timeout.
                val json = it.string()
                json?.let {
                    // The `request-id` header is logged for successful and failed responses alike,
                    // before the status is checked.
                    LOGGER.i(null, "api_request_id", response.header("request-id"))
                    // `isSuccessful` covers status codes 200 through 299, and only then is the
                    // JSON decoded into the requested class.
                    return if (response.isSuccessful) {
                        GsonProvider.instance.fromJson(json, c)
                    } else {
                        // If Gson yields null for the error body, this is treated as an empty
                        // response with `STRIPE_API_ERROR`.
                        val error: ApiError = GsonProvider.instance.fromJson(json, ApiError::class.java)
                            ?: throw TerminalException(STRIPE_API_ERROR, "Empty response received.")
                        LOGGER.d(json)

                        // A `card_error` type defaults to `PAYMENT_DECLINED_BY_STRIPE_API`, and
                        // every other type defaults to `STRIPE_API_ERROR`. Either default can
                        // still be replaced by the specific `code` in `createTerminalException`.
                        when (error.type) {
                            ApiErrorType.CARD_ERROR -> throw createTerminalException(error, PAYMENT_DECLINED_BY_STRIPE_API)
                            else -> throw createTerminalException(error, STRIPE_API_ERROR)
                        }
                    }
                }
            }
            throw TerminalException(STRIPE_API_ERROR,
                "Empty response received.")
        } catch (e: JsonSyntaxException) {
            throw TerminalException(STRIPE_API_RESPONSE_DECODING_ERROR,
                "Failed to decode Stripe API response.")
        } catch (e: IOException) {
            throw TerminalException(STRIPE_API_RESPONSE_DECODING_ERROR,
                "Failed to decode Stripe API response.")
        }
    }

    /**
     * Builds the exception by letting a recognised `ApiError.code` override the default code. For
     * example, a card error whose code is "api_key_expired" becomes `SESSION_EXPIRED`, while an
     * unrecognised or null code keeps the default.
     */
    private fun createTerminalException(
        e: ApiError,
        code: TerminalErrorCode
    ): TerminalException {
        // Override the error code if needed
        val errorCode = e.code
        val newCode: TerminalErrorCode = if (errorCode != null) {
            when (errorCode) {
                "terminal_unsupported_sdk_version" -> UNSUPPORTED_SDK
                "terminal_unsupported_reader_version" -> UNSUPPORTED_READER_VERSION
                "api_key_expired" -> SESSION_EXPIRED
                else -> code
            }
        } else {
            code
        }

        // The `ApiError` is attached so callers can inspect the original message, code and type.
        return TerminalException(newCode, e.message, e)
    }

    /**
     * Blocks until the call completes. Every `IOException` from the call is reported as
     * `REQUEST_TIMED_OUT`, including failures that are not timeouts.
     */
    private fun sendRequest(request: ApiRequest): Response {
        return try {
            client.newCall(request.toRequest(baseUrl)).execute()
        } catch (e: IOException) {
            throw TerminalException(REQUEST_TIMED_OUT,
                "Stripe API request timed out.")
        }
    }
}
