/*
 * Builds a reportTrace call to GatorService. buildContent wraps the traces in RpcTraceContent,
 * which RpcRequest serialises and encodes into the payload. Each trace becomes a ProxyTrace that
 * carries the device UUID from appInfo and the fixed role terminal-android.
 */
package com.stripe.stripeterminal.rpc

import com.google.common.collect.Lists
import com.google.gson.annotations.SerializedName
import com.stripe.stripeterminal.log.Trace
import com.stripe.stripeterminal.model.internal.ApplicationInformation

/**
 * RPC Trace Reporting
 */
internal class ReportTraceRequest(
    appInfo: ApplicationInformation,
    currentTimeMs: Long,
    sessionToken: String?,
    private val traces: List<Trace>
) : RpcRequest(
    baseUrl = "https://gator.stripe.com:443/protojsonservice",
    service = "GatorService",
    method = "reportTrace",
    sessionToken = sessionToken,
    appInfo = appInfo,
    currentTimeMs = currentTimeMs
) {
    override fun buildContent(): RpcContent = RpcTraceContent(traces)

    inner class RpcTraceContent(traces: List<Trace>) : RpcContent() {
        @SerializedName("proxy_traces")
        private var proxyTraces: Array<ProxyTrace> =
            Lists.newArrayList<ProxyTrace>().run {
                for (trace in traces) {
                    add(ProxyTrace(trace))
                }
                toTypedArray()
            }
    }

    inner class ProxyTrace(trace: Trace) {
        @SerializedName("origin_id")
        private var originId: String = appInfo.deviceUuid

        @SerializedName("origin_role")
        private val originRole: String = "terminal-android"
    }
}
