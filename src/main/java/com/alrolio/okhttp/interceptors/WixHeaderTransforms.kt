/*
 * Defines the request transforms that header rules list. Each transform takes a Request and a
 * Context and returns a Request with one header replaced, or returns the same request when nothing
 * applies. The values are exposed as function references or closures so that rules can hold them
 * in one uniform list type. Every rewrite goes through overrideRequestHeader.
 */
@file:JvmName("WixHeaderTransforms")

package com.alrolio.okhttp.interceptors

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.annotation.StringRes
import com.alrolio.AppVersion
import com.alrolio.android.R
import java.nio.charset.Charset
import okhttp3.Request

private const val WIX_HEADER_KEY = "X-Wix-Mobile-App"
private const val WIX_HEADER_VALUE = "Wix"
private const val XSRF_TOKEN = "XSRF-TOKEN"
private const val X_XSRF_TOKEN_KEY = "X-XSRF-TOKEN"
private const val USER_AGENT_KEY = "User-Agent"
private const val MOBILE_APP_TYPE_HEADER_KEY = "Mobile_App_Type"
private const val MOBILE_BRANDED_APP_ID_HEADER_KEY = "Mobile_Branded_App_Id"
private const val X_WIX_MOBILE_APP_VERSION_HEADER_KEY = "X-Wix-Mobile-App-Version"

/**
 * Each of these values has the type (Request, Context) -> Request, which matches
 * DomainHeaderRule.functions.
 */
internal val AddUserAgent = ::addUserAgentHeader
internal val AddWixHeader = ::addWixAppHeader
internal val AddXSRFFromCookie = ::addXsrfTokenHeader
internal val OrangeBiCustomUserAgent = ::addBiUserAgentHeader
/**
 * Creates a closure bound to a header name and a string resource. The resource is read from the
 * context every time the transform runs, not when the closure is created.
 */
internal val MobileAppType = simpleStringResourceHeaderTransform(MOBILE_APP_TYPE_HEADER_KEY, R.string.mobileAppType)
internal val MobileBrandedAppId = simpleStringResourceHeaderTransform(MOBILE_BRANDED_APP_ID_HEADER_KEY, R.string.mobileBrandedAppId)
internal val RequestHeaderVersionName = ::addVersionNameHeader

// The default user agent's ISO-8859-1 bytes are re-read as UTF-8
internal fun addUserAgentHeader(request: Request, context: Context): Request =
    overrideRequestHeader(
        request,
        USER_AGENT_KEY,
        "${String(WebSettings.getDefaultUserAgent(context)!!.toByteArray(Charset.forName("ISO-8859-1")), Charsets.UTF_8)} $WIX_HEADER_VALUE/${AppVersion.versionName}"
    )

internal fun addWixAppHeader(request: Request, context: Context): Request =
    overrideRequestHeader(request, WIX_HEADER_KEY, WIX_HEADER_VALUE)

/**
 * Reads the cookies that the WebView CookieManager holds for this URL and copies XSRF-TOKEN into
 * X-XSRF-TOKEN. With no such cookie, or an empty one, the request passes through unchanged.
 */
internal fun addXsrfTokenHeader(request: Request, context: Context): Request {
    val xsrfToken = findCookie(CookieManager.getInstance().getCookie(request.url.toUri().toString()), XSRF_TOKEN)

    return xsrfToken?.let {
        overrideRequestHeader(request, X_XSRF_TOKEN_KEY, it)
    } ?: request
}

internal fun addBiUserAgentHeader(request: Request, context: Context): Request =
    if ("production" == "development") {
        overrideRequestHeader(request, USER_AGENT_KEY, context.getString(R.string.requestHeaderDevBiUserAgent))
    } else {
        request
    }

private fun simpleStringResourceHeaderTransform(headerName:String, @StringRes resId: Int) = { request: Request, context:Context ->
    overrideRequestHeader(
        request,
        headerName,
        context.getString(resId)
    )
}

/**
 * Joins the resource prefix and the installed package's versionName with a slash; for example,
 * prefix P and version 2.3 give "P/2.3".
 */
private fun addVersionNameHeader(request: Request, context: Context): Request {
    return overrideRequestHeader(
        request = request,
        headerName = X_WIX_MOBILE_APP_VERSION_HEADER_KEY,
        headerValue = "${context.getString(R.string.requestHeaderVersionName)}/${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
    )
}

/**
 * Clears every existing value of the header before setting the new one, so the result carries
 * exactly one. OkHttp requests are immutable, so a new Request is returned and the input is left
 * as it was.
 */
private fun overrideRequestHeader(request: Request, headerName: String, headerValue: String): Request {
    val builder = request.newBuilder()
    builder.removeHeader(headerName)
        .header(headerName, headerValue)
    return builder.build()
}
