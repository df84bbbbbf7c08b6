/*
 * Wraps a list of Event values into a reportEvent call to GatorService. RpcRequest serialises and
 * encodes the object returned by buildContent. Each event becomes a ProxyEvent that carries the
 * device UUID from appInfo and the fixed role terminal-android, and all of them are sent under the
 * proxy_events key.
 */
package com.stripe.stripeterminal.rpc

import com.google.common.collect.Lists
import com.google.gson.annotations.SerializedName
import com.stripe.stripeterminal.log.Event
import com.stripe.stripeterminal.model.internal.ApplicationInformation

internal class ReportEventRequest(
    appInfo: ApplicationInformation,
    currentTimeMs: Long,
    sessionToken: String?,
    private val events: List<Event>
) : RpcRequest(
    baseUrl = "https://gator.stripe.com:443/protojsonservice",
    service = "GatorService",
    method = "reportEvent",
    sessionToken = sessionToken,
    appInfo = appInfo,
    currentTimeMs = currentTimeMs
) {
    override fun buildContent(): RpcContent = RpcEventContent(events)

    /**
     * This class is inner so that each ProxyEvent can read appInfo from the enclosing request. The
     * list is copied into an array in the same order as events, and an empty list gives an empty
     * array.
     */
    inner class RpcEventContent(events: List<Event>) : RpcContent() {
        @SerializedName("proxy_events")
        private var proxyEvents: Array<ProxyEvent> =
            Lists.newArrayList<ProxyEvent>().apply {
                for (event in events) {
                    add(ProxyEvent(event))
                }
            }.toTypedArray()
    }

    inner class ProxyEvent(event: Event) {
        @SerializedName("origin_id")
        private val originId: String = appInfo.deviceUuid

        @SerializedName("origin_role")
        private val originRole: String = "terminal-android"
    }
}
