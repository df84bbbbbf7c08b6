/*
 * Helpers for push notifications: a fire-and-forget JSON POST, logging, the channel list and the
 * raw sound resource for each channel, HTML rendering, a round icon fetch, and JSON reads with
 * defaults. The last argument given to each channel ("general", "chat", "transaction") is the same
 * key that getSoundUri matches, so the two must change together.
 */
package com.alrolio.notifications.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.Html
import android.text.Spanned
import androidx.annotation.AnyRes
import com.bumptech.glide.Glide
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.gson.JsonObject
import com.alrolio.android.R
import com.alrolio.notifications.channels.BaseNotificationChannel
import com.alrolio.notifications.channels.WixNotificationChannel
import com.alrolio.utilities.WixGson
import com.alrolio.utilities.logd
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

const val NOTIFICATIONS_VERSION = 80720

fun sendBiRequest(url: String, jsonBodyFromNotificationProps: JsonObject) {

    // Serialized with the shared WixGson instance, so its settings decide the body's exact shape.
    val jsonBodyFromNotificationPropsInString = WixGson.getGson().toJson(jsonBodyFromNotificationProps)
    logNotification(
        "buildBiRequestForNotification: $jsonBodyFromNotificationPropsInString, url: $url"
    )

    val body =
        jsonBodyFromNotificationPropsInString.toRequestBody(
            "application/json; charset=utf-8".toMediaType()
        )

    val requestBuilder: Request.Builder = Request.Builder()
        .url(url)
        .post(body)

    val request: Request = requestBuilder.build()

    val client: OkHttpClient = OkHttpClientProvider.getOkHttpClient()

    // enqueue returns at once and runs the call on OkHttp's threads, so the caller never waits and
    // never learns the outcome.
    client.newCall(request).enqueue(
        object: Callback {
            // A failure is logged and then dropped, with no retry.
            override fun onFailure(call: Call, e: IOException) {
                logNotification("onFailure() called with: call = [$call], e = [$e]")

            }

            override fun onResponse(call: Call, response: Response) {
                logNotification("onResponse() called with: call = [$call], response = [$response]")
                // Closing the response releases its connection back to the client's pool.
                response.close()
            }

        }
    )
}

fun logNotification(msg: String?): Int {
    msg.logd(tag = "WixPushNotification")
    // Always returns 0.
    return 0
}

fun getWixNotificationChannels(): List<BaseNotificationChannel> =
    ArrayList<BaseNotificationChannel>().apply {
        add(
            WixNotificationChannel(
                "notificationchannelid_general",
                "Wix Notifications",
                NOTIFICATIONS_VERSION,
                null,
                "general"
            )
        )
        add(WixNotificationChannel(
            "notificationchannelid_chat",
            "Wix Chat Notifications",
            NOTIFICATIONS_VERSION,
            null,
            "chat"
        ))
        add(WixNotificationChannel(
            "notificationchannelid_transaction",
            "Wix Transaction Notifications",
            NOTIFICATIONS_VERSION,
            null,
            "transaction"
        ))
    }

/**
 * Any other value falls back to the general sound, for example null or "promo" both give
 * R.raw.general.
 */
fun getSoundUri(context: Context, sound: String?): Uri =
    getUriToResource(
        context, when (sound) {
            "general" -> R.raw.general
            "transaction" -> R.raw.transaction
            "chat" -> R.raw.chat
            else -> R.raw.general
        }
    )

private fun getUriToResource(context: Context, @AnyRes resId: Int): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.resources.getResourcePackageName(resId) + '/' +
                context.resources.getResourceTypeName(resId) + '/' +
                context.resources.getResourceEntryName(resId)
    )
}

fun String.html(): Spanned =
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)

fun downloadIconBitmap(icon: String, context: Context): Bitmap? {
    if (icon.isNullOrEmpty()) return null
    // get() blocks until the load ends, so callers must be on a background thread, and a failed
    // load throws instead of returning null.
    return Glide.with(context)
        .asBitmap()
        .load(icon)
        .circleCrop()
        .submit(256, 256)
        .get()
}

fun JsonObject.safeGetString(key: String, defaultVal: String = ""): String {
    // A missing key returns defaultVal, so {"a":"x"} read with "b" gives "".
    return if (this.has(key)) (this.get(key)?.asString ?: defaultVal) else defaultVal
}

fun JsonObject.safeGetLong(key: String, defaultVal: Long = 0): Long {
    return if (this.has(key)) (this.get(key)?.asLong ?: defaultVal) else defaultVal
}
