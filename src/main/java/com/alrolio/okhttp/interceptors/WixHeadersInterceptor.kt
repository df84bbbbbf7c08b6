/*
 * Rewrites outgoing headers by host. Every rule whose regex matches the whole host runs its
 * transforms in order, and each transform receives the previous one's output. The final request is
 * then passed down the chain.
 */
package com.alrolio.okhttp.interceptors

import android.content.Context
import java.net.CookieHandler
import java.net.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

class WixHeadersInterceptor(val context: Context) : Interceptor {

    /**
     * Rules are checked in list order and every matching rule applies. For "api.wix.com", the
     * first and second rules both run, so the XSRF header is added after the common headers.
     */
    private val wixHeadersTransformers = listOf(
        DomainHeaderRule(
            ".*", listOf(
                AddUserAgent,
                MobileAppType,
                MobileBrandedAppId,
                RequestHeaderVersionName,
                AddWixHeader
            )
        ),

        DomainHeaderRule(
            ".*\\.wix\\.com.*",
            listOf(AddXSRFFromCookie)
        ),

        DomainHeaderRule(
            "frog.alrolio.com",
            listOf(OrangeBiCustomUserAgent)
        )
    )

    /**
     * Each construction installs a fresh java.net CookieManager as the JVM-wide default handler,
     * replacing whatever default was set before.
     */
    init {
        CookieHandler.setDefault(CookieManager())
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var primaryRequest = chain.request()

        wixHeadersTransformers.forEach { domainRule ->
            if (domainRule.domainRegex.toRegex().matches(primaryRequest.url.host)) {
                domainRule.functions.forEach { transformFunction ->
                    primaryRequest = transformFunction(primaryRequest, context)
                }
            }
        }

        return chain.proceed(primaryRequest)
    }
}
