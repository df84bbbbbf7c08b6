/*
 * Builds `ApiRequest` objects for `ApiClient`, attaching the authorization and client-info headers
 * from `buildHeaders` to each one. Reader activation, session generation and reader listing take a
 * token argument. The payment intent requests read the current token from `SessionTokenManager`
 * instead. Headers are rebuilt on every call, so they reflect the current trace id and connected
 * reader. A missing token fails with `SESSION_EXPIRED` before any request object exists.
 */
package com.stripe.stripeterminal.api

import com.google.common.collect.Maps
import com.google.gson.annotations.SerializedName
import com.stripe.okhttp3.Headers
import com.stripe.stripeterminal.GsonProvider
import com.stripe.stripeterminal.LocationHandler
import com.stripe.stripeterminal.SessionTokenManager
import com.stripe.stripeterminal.TerminalStatusManager
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.DeviceType
import com.stripe.stripeterminal.model.external.PaymentIntent
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.SESSION_EXPIRED
import com.stripe.stripeterminal.model.internal.ApplicationInformation
import com.stripe.stripeterminal.model.internal.DeviceInfo
import com.stripe.stripeterminal.model.internal.VersionInfo
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class ApiRequestFactory @Inject constructor(
    private val appInfo: ApplicationInformation,
    private val locationHandler: LocationHandler,
    private val sessionTokenManager: SessionTokenManager,
    private val statusManager: TerminalStatusManager
) {
    fun activateReader(
        reader: Reader,
        token: String
    ): ActivateReaderRequest {
        return ActivateReaderRequest(reader, appInfo, buildHeaders(token))
    }

    fun confirmPaymentIntent(intent: PaymentIntent): ConfirmPaymentIntentRequest {
        // The intent must already carry `paymentMethodData`, or the `!!` throws here. The current
        // location from `LocationHandler` is read at build time.
        return ConfirmPaymentIntentRequest(
            intent.id,
            intent.paymentMethodData!!,
            locationHandler.location,
            buildHeaders(sessionTokenManager.stripeSessionToken)
        )
    }

    fun cancelPaymentIntent(intent: PaymentIntent): CancelPaymentIntentRequest {
        return CancelPaymentIntentRequest(
            intent.id,
            buildHeaders(sessionTokenManager.stripeSessionToken)
        )
    }

    fun generatePosRpcSession(token: String): GeneratePosRpcSessionRequest {
        return GeneratePosRpcSessionRequest(
            appInfo,
            buildHeaders(token)
        )
    }

    fun listAllReaders(
        token: String,
        deviceType: DeviceType,
        stripeLocationId: String?
    ): ListAllReadersRequest {
        return ListAllReadersRequest(buildHeaders(token), deviceType, stripeLocationId)
    }

    fun retrievePaymentIntent(
        clientSecret: String
    ): RetrievePaymentIntentRequest {
        return RetrievePaymentIntentRequest(clientSecret,
            buildHeaders(sessionTokenManager.stripeSessionToken))
    }

    /**
     * A null token stops request creation with `SESSION_EXPIRED`, so no request is ever built
     * without an Authorization header.
     */
    private fun buildHeaders(token: String?): Headers {
        if (token == null) {
            throw TerminalException(SESSION_EXPIRED,
                "No session token available.")
        }

        val builder: MutableMap<String, String> = Maps.newHashMap()

        val auth = "Bearer $token"
        builder["Authorization"] = auth

        // The user agent is serialized to JSON on each call, using the application info and
        // whichever reader `statusManager` reports as connected at that moment.
        val userAgent = GsonProvider.instance.toJson(UserAgent(appInfo))

        // The trace header is added only when a trace id is currently set.
        Log.getCurrentTraceId()?.let {
            builder["X-Stripe-Client-Trace-Id"] = it
        }

        val UA = userAgent.toString()
        // The same JSON string is sent in both the Terminal-specific header and the standard
        // `User-Agent` header.
        builder["X-Stripe-Terminal-User-Agent"] = UA
        builder["User-Agent"] = UA

        builder["Stripe-Version"] = "2019-02-19"
        return Headers.of(builder)
    }

    private inner class UserAgent(appInfo: ApplicationInformation) {
        @SerializedName("pos_device_info")
        private val posDeviceInfo = DeviceInfo.posInfo(appInfo)

        @SerializedName("pos_version_info")
        private val posVersionInfo = VersionInfo(appInfo)

        @SerializedName("reader_device_info")
        private val readerDeviceInfo = DeviceInfo.readerInfo(statusManager.connectedReader)
    }
}
