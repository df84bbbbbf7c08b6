/*
 * Builds a GET request that lists readers, always filtered by device type and also by location
 * when one is given.
 */
package com.stripe.stripeterminal.api

import com.stripe.okhttp3.Headers
import com.stripe.stripeterminal.model.external.DeviceType

internal class ListAllReadersRequest(
    override val headers: Headers,
    private val deviceType: DeviceType,
    private val location: String?
) : GetRequest() {

    override val path = "/v1/terminal/readers"

    /**
     * Constructor properties are initialized first, so deviceType and location are already set
     * when this runs.
     */
    override val queryParameters = buildQueryParameters()

    private fun buildQueryParameters(): HashMap<String, String> {
        return hashMapOf("device_type" to deviceType.deviceName).also {
            // A null location leaves the key out entirely.
            if (location != null) {
                it["location"] = location
            }
        }
    }
}
