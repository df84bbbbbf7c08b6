/*
 * Builds one shared Gson that pretty-prints and registers BundleTypeAdapterFactory plus
 * PushNotificationDeserializer for WixNotificationPayload; every helper here delegates to it, so
 * those adapters apply to all parsing and serializing done through this object.
 */
package com.alrolio.utilities

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.notifications.utils.BundleTypeAdapterFactory
import com.alrolio.notifications.utils.PushNotificationDeserializer

object JsonUtils {
    val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapterFactory(BundleTypeAdapterFactory())
        .registerTypeAdapter(WixNotificationPayload::class.java, PushNotificationDeserializer())
        .create()

    /**
     * T::class.java is the erased class, so generic type arguments are not kept when parsing.
     */
    inline fun <reified T> fromJson(jsonString: String): T = gson.fromJson(jsonString, T::class.java)
    fun <T> fromJson(json: JsonElement, classOfT: Class<T>): T = gson.fromJson(json, classOfT)
    fun <T: Any?> toJson(obj: T): String = gson.toJson(obj)
}
