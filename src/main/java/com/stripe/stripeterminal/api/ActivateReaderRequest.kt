/*
 * Describes a form-encoded POST that activates a reader against the constant `path`, with headers
 * supplied by the caller. The body is assembled once at construction by `buildBody` from the
 * `Reader` and the `ApplicationInformation`. The `PostRequest` base receives `path`, `body` and
 * `headers` through the overridden properties. Reader fields use the `reader[...]` keys, host app
 * fields use `pos_device_info[...]` and `pos_version_info[...]`, and optional values are left out
 * rather than sent empty.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.FormBody
import com.stripe.okhttp3.Headers
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.internal.ApplicationInformation

/**
 * A request to `/v1/terminal/connection_tokens/activate`.
 */
internal class ActivateReaderRequest(
    private val reader: Reader,
    appInfo: ApplicationInformation,
    override val headers: Headers
) : PostRequest() {

    override val path: String = "/v1/terminal/connection_tokens/activate"

    /**
     * Evaluated once during construction, so the body holds the reader and application values as
     * they were when the request object was created.
     */
    override val body: FormBody = buildBody(reader, appInfo)

    private fun buildBody(
        reader: Reader,
        information: ApplicationInformation
    ): FormBody {
        val builder = FormBody.Builder()

        // A null serial number drops both `device_serial_number` here and `reader[device_uuid]`
        // further down, since both read the same value.
        reader.serialNumber?.let {
            builder.add("device_serial_number", it)
        }

        builder.add("device_type", reader.deviceType.deviceName)

        // Application fields are added only when non-empty. For example, an `appVersion` of ""
        // leaves the `pos_device_info[app_model][app_version]` key out of the form entirely.
        if (information.appId.isNotEmpty()) {
            builder.add("pos_device_info[app_model][app_id]", information.appId)
        }

        if (information.appVersion.isNotEmpty()) {
            builder.add("pos_device_info[app_model][app_version]", information.appVersion)
        }

        // The device class is sent every time, whatever the application information holds.
        builder.add("pos_device_info[device_class]", "POS")

        if (information.deviceUuid.isNotEmpty()) {
            builder.add("pos_device_info[device_uuid]", information.deviceUuid)
        }

        if (information.deviceName.isNotEmpty()) {
            builder.add(
                "pos_device_info[hardware_model][pos_info][description]", information
                    .deviceName)
        }

        if (information.deviceModel.isNotEmpty()) {
            builder.add("pos_device_info[host_hw_version]", information.deviceModel)
        }

        if (information.deviceOsVersion.isNotEmpty()) {
            builder.add("pos_device_info[host_os_version]", information.deviceOsVersion)
        }

        if (information.clientType.isNotEmpty()) {
            builder.add("pos_version_info[client_type]", information.clientType)
        }

        if (information.clientVersion.isNotEmpty()) {
            builder.add("pos_version_info[client_version]", information.clientVersion)
        }

        builder.add("reader[app_model][app_id]", "firmware-config-key")

        builder.add("reader[app_model][app_version]", reader.softwareVersion)

        builder.add("reader[device_class]", "READER")

        reader.serialNumber?.let {
            builder.add("reader[device_uuid]", it)
        }

        // Simulated readers nest the hardware model under `simulated_hardware` and always report
        // "simulated" as their host version. Physical readers report `hardwareVersion` only when
        // it is non-null, so that key can be missing for them.
        if (reader.isSimulated) {
            builder.add("reader[hardware_model][simulated_hardware][bbpos_hardware]",
                "CHIPPER2X")
            builder.add("reader[host_hw_version]", "simulated")
        } else {
            builder.add("reader[hardware_model][bbpos_hardware]", "CHIPPER2X")
            reader.hardwareVersion?.let {
                builder.add("reader[host_hw_version]", it)
            }
        }
        builder.add("reader[pos_device_id]", "")

        // The key id is optional and is sent only when the reader has one.
        reader.keyId?.let {
            builder.add("reported_reader_config[key_id]", it)
        }
        return builder.build()
    }
}
