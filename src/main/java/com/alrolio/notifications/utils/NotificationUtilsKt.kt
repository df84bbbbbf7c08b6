/*
 * Helpers for building and reporting notifications: loading a circular icon bitmap, mapping a
 * sound name to a raw resource URI, defining the three notification channels, and HTML, logging
 * and JSON-reading conveniences. sendBiRequest posts a JSON body asynchronously through React
 * Native's shared OkHttp client and only logs the outcome.
 */
package com.alrolio.notifications.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.Html
import android.text.Spanned
import androidx.annotation.AnyRes
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import com.fullstory.FS
import com.google.gson.JsonObject
import com.alrolio.android.R
import com.alrolio.notifications.channels.ChannelData
import com.alrolio.notifications.channels.NotificationChannelInfo
import com.alrolio.utilities.JsonUtils
import com.alrolio.utilities.logd
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Throws(InterruptedException::class, ExecutionException::class)
fun downloadIconBitmap(icon: String, context: Context): Bitmap? {
    // An empty icon string yields null without calling Glide.
    if (icon.isEmpty()) return null
    val request = Glide.with(context).asBitmap().load(icon).circleCrop()
    // Blocks the calling thread until Glide delivers a 256x256 circle-cropped bitmap, so it should
    // run off the main thread; load failures surface as ExecutionException.
    return request.submit(256, 256).get()
}

fun getSoundUri(context: Context, sound: String?): Uri {
    // Any other value, including null, falls back to the general sound; for example "chat" maps to
    // R.raw.chat.
    val soundRes = when (sound) {
        "chat" -> R.raw.chat
        "transaction" -> R.raw.transaction
        else -> R.raw.general
    }
    return getUriToResource(context, soundRes)
}

/** Return a Uri representation for the specified resource. */
private fun getUriToResource(context: Context,
                             @AnyRes resId: Int): Uri {
    val res = context.resources
    return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" + res.getResourcePackageName(resId)
            + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId))
}

const val NOTIFICATIONS_VERSION = 80720

/**
 * Each channel uses NOTIFICATIONS_VERSION and null for the fourth argument. Its last string is one
 * of the sound names that getSoundUri maps.
 */
fun getWixNotificationChannels(): List<NotificationChannelInfo> {
    val wixNotificationChannels: MutableList<NotificationChannelInfo> = ArrayList()
    wixNotificationChannels.add(ChannelData(
        "notificationchannelid_general",
        "Wix Notifications",
        NOTIFICATIONS_VERSION, null,
        "general"
    ))
    wixNotificationChannels.add(ChannelData(
        "notificationchannelid_chat",
        "Wix Chat Notifications",
        NOTIFICATIONS_VERSION, null,
        "chat"
    ))
    wixNotificationChannels.add(
        ChannelData(
            "notificationchannelid_transaction",
            "Wix Transaction Notifications",
            NOTIFICATIONS_VERSION, null,
            "transaction"
        )
    )
    return wixNotificationChannels
}

fun String.html(): Spanned = Html.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)

fun logNotification(msg: String?): Int {
    logd(msg, "WixPushNotification")
    return 0
}

fun JsonObject.safeGetLong(key: String, defaultVal: Long = 0): Long {
    // Returns defaultVal when the key is absent; a present value goes through asLong, which throws
    // for non-numeric values such as a JSON null.
    return if (has(key)) get(key)?.asLong ?: defaultVal else defaultVal
}

fun JsonObject.safeGetString(key: String, defaultVal: String = ""): String {
    // Returns defaultVal when the key is absent; a present primitive goes through asString, so a
    // number such as 5 yields "5".
    return if (has(key)) get(key)?.asString ?: defaultVal else defaultVal
}

fun sendBiRequest(url: String, jsonBodyFromNotificationProps: JsonObject) {
    val json = JsonUtils.gson.toJson(jsonBodyFromNotificationProps)
    logNotification("buildBiRequestForNotification: $json, url: $url")
    val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
    val request: Request = Request.Builder()
        .url(url)
        .post(body)
        .build()

    // Reuses the shared client when one exists; otherwise builds one (through the app's factory
    // when set) and stores it back, so later calls share its connection pool.
    val client: OkHttpClient = OkHttpClientProvider.getOkHttpClient()

    // The call runs asynchronously, so this function returns before the request completes, and the
    // outcome is only logged.
    client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            logNotification("onFailure() called with: call = [$call], e = [$e]")
        }

        override fun onResponse(call: Call, response: Response) {
            logNotification("onResponse() called with: call = [$call], response = [$response]")
            // Closing the response releases its connection back to the pool; the body is never
            // read.
            response.close()
        }
    })
}
