/*
 * Builds a POST request for a POS RPC session that describes the device and app as form fields.
 * device_class is always sent as POS. Every other field is added only when its value is non-empty,
 * so missing information is left out rather than sent as an empty string. The body is built once,
 * at construction.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.FormBody
import com.stripe.okhttp3.Headers
import com.stripe.okhttp3.RequestBody
import com.stripe.stripeterminal.model.internal.ApplicationInformation

internal class GeneratePosRpcSessionRequest(
    appInfo: ApplicationInformation,
    override val headers: Headers
) : PostRequest() {
    override val path = "/v1/terminal/connection_tokens/generate_pos_rpc_session"

    override val body: RequestBody = buildBody(appInfo)

    private fun buildBody(info: ApplicationInformation): RequestBody {
        val body = FormBody.Builder()

        body.add("pos_device_info[device_class]", "POS")

        if (info.deviceModel.isNotEmpty()) {
            body.add("pos_device_info[host_hw_version]", info.deviceModel)
        }

        if (info.deviceOsVersion.isNotEmpty()) {
            body.add("pos_device_info[host_os_version]", info.deviceOsVersion)
        }

        if (info.deviceUuid.isNotEmpty()) {
            body.add("pos_device_info[device_uuid]", info.deviceUuid)
        }

        if (info.appId.isNotEmpty()) {
            body.add("pos_device_info[app_model][app_id]", info.appId)
        }

        if (info.appVersion.isNotEmpty()) {
            body.add("pos_device_info[app_model][app_version]", info.appVersion)
        }

        if (info.deviceName.isNotEmpty()) {
            // The device name goes under the nested hardware_model and pos_info keys, unlike the
            // other host fields.
            body.add("pos_device_info[hardware_model][pos_info][description]", info.deviceName)
        }

        return body.build()
    }
}
