/*
 * Turns a push notification's JSON object into a WixNotificationPayload for Gson, reading each
 * field with a default instead of failing on absent keys. Extra metadata comes either from an
 * explicit extraMetaData string or from the EXTRA_KEYS entries collected into a new JSON object.
 * Absent mandatory fields are left as empty strings, and getMissingMandatoryFields reports those
 * fields.
 */
package com.alrolio.notifications.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.utilities.JsonUtils
import java.lang.reflect.Type
import java.util.Calendar

class PushNotificationDeserializer : JsonDeserializer<WixNotificationPayload> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?,
                             context: JsonDeserializationContext?): WixNotificationPayload {
        if (json == null || typeOfT == null || context == null) {
            // missing arguments yield an invalid payload instead of an exception
            return WixNotificationPayload.EMPTY_INVALID_PAYLOAD
        }

        // asJsonObject throws if the element is not a JSON object, for example an array or a
        // primitive.
        val jsonObject: JsonObject = json.asJsonObject

        val extraMetaData = extractExtraMetadata(jsonObject)


        // Absent fields become empty strings, so the mandatory-field check can detect them
        // afterwards; data falls back to "{}", type to "normal" and sentTime to the current
        // time.
        val pushNotificationPayload = WixNotificationPayload(
                notificationId = jsonObject.safeGetString("notificationId"),
                pingCorrelationId = jsonObject.safeGetString("pingCorrelationId"),
                groupKey = jsonObject.safeGetString("groupKey"),
                groupName = jsonObject.safeGetString("groupName"),
                subGroupKey = jsonObject.safeGetString("subGroupKey"),
                subGroupTitle = jsonObject.safeGetString("subGroupTitle"),
                style = jsonObject.safeGetString("style"),
                senderId = jsonObject.safeGetString("senderId"),
                contentTitle = jsonObject.safeGetString("contentTitle"),
                contentText = jsonObject.safeGetString("contentText"),
                contentTextMany = jsonObject.safeGetString("contentTextMany"),
                sound = jsonObject.safeGetString("sound"),
                icon = jsonObject.safeGetString("icon"),
                deeplink = jsonObject.safeGetString("deeplink"),
                groupDeeplink = jsonObject.safeGetString("groupDeeplink"),
                subGroupDeeplink = jsonObject.safeGetString("subGroupDeeplink"),
                data = jsonObject.safeGetString("data", EMPTY_JSON),
                sentTime = jsonObject.safeGetLong(
                    "google.sent_time", Calendar.getInstance().timeInMillis),
                channelId = jsonObject.safeGetString("channelId"),
                type = jsonObject.safeGetString("type", "normal"),
                extraMetaData = extraMetaData)

        return pushNotificationPayload
    }

    private fun extractExtraMetadata(jsonObject: JsonObject): String {
        // An explicit extraMetaData field takes precedence and its string is returned unchanged,
        // so EXTRA_KEYS are then ignored.
        if (jsonObject.has("extraMetaData")) {
            return jsonObject.safeGetString("extraMetaData", EMPTY_JSON)
        }

        val metadataJson = JsonObject()
        // Only keys present in the input are copied, and each keeps its original JSON value; for
        // example {"link":"x","foo":1} gives {"link":"x"}.
        EXTRA_KEYS.forEach {
            if (jsonObject.has(it)) {
                metadataJson.add(it, jsonObject.get(it))
            }
        }

        // When none of the keys are present, this serializes to the same text as EMPTY_JSON.
        return JsonUtils.gson.toJson(metadataJson)
    }

}
