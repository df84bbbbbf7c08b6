/*
 * Base class for Gator RPC calls. A subclass supplies the inner content object, and toRequest
 * serialises it to JSON and passes that string through the encoder. The result goes into an
 * RpcPayload together with version, device and session data, and that payload is serialised to
 * JSON again and sent as a POST. The URL names only the service, so the method name travels inside
 * the payload.
 */
package com.stripe.stripeterminal.rpc

import com.google.gson.annotations.SerializedName
import com.newrelic.agent.android.instrumentation.Instrumented
import com.stripe.okhttp3.MediaType
import com.stripe.okhttp3.Request
import com.stripe.okhttp3.RequestBody
import com.stripe.stripeterminal.GsonProvider
import com.stripe.stripeterminal.model.internal.ApplicationInformation
import com.stripe.stripeterminal.model.internal.Base64Encoder
import com.stripe.stripeterminal.model.internal.DeviceInfo
import com.stripe.stripeterminal.model.internal.VersionInfo

@Instrumented
internal abstract class RpcRequest(
    private val baseUrl: String,
    private val service: String,
    private val method: String,
    private val sessionToken: String?,
    val appInfo: ApplicationInformation,
    private val currentTimeMs: Long
) {

    fun toRequest(encoder: Base64Encoder): Request {
        val JSON: MediaType? =
            MediaType.parse("application/json; charset=utf-8")

        return Request.Builder()
            .url("$baseUrl/$service")
            .post(RequestBody.create(JSON, GsonProvider.instance.toJson(buildPayload(encoder))))
            .build()
    }

    private fun buildDeviceInfo(): DeviceInfo {
        return DeviceInfo.posInfo(appInfo)
    }

    private fun buildPayload(encoder: Base64Encoder) = RpcPayload(
        id = currentTimeMs.toString(),
        service = service,
        method = method,
        requestType = "STANDARD",
        content = encoder.encode(
            GsonProvider.instance.toJson(buildContent())
        ),
        versionInfo = buildVersionInfo(),
        deviceInfo = buildDeviceInfo(),
        sessionToken = sessionToken
    )

    private fun buildVersionInfo(): VersionInfo {
        return VersionInfo(appInfo)
    }

    internal abstract fun buildContent(): RpcContent

    private data class RpcPayload(
        private val id: String,
        private val service: String,
        private val method: String,
        @SerializedName("request_type") private val requestType: String,
        private val content: String,
        @SerializedName("version_info") private val versionInfo: VersionInfo,
        @SerializedName("device_info") private val deviceInfo: DeviceInfo,
        @SerializedName("session_token") private val sessionToken: String?
    )

    /**
     * This class is inner so that content classes in subclasses can read appInfo from the
     * enclosing request while they are serialised.
     */
    internal abstract inner class RpcContent
}
