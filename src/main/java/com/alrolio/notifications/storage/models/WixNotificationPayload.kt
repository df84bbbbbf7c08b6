/*
 * Defines the stored notification row: each constructor field maps to one NOT NULL column of
 * notifications_db, with notificationId as the primary key. Payloads are built from a Bundle
 * through a Gson JSON round-trip. They are ordered by sentTime, compared and hashed by
 * notificationId alone, and printed through a cached JSON form that leaves out data.
 */
package com.alrolio.notifications.storage.models

import android.os.Bundle
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alrolio.utilities.JsonUtils

@Entity(tableName = "notifications_db")
data class WixNotificationPayload(
        @field:[PrimaryKey ColumnInfo(name = "notificationId")] val notificationId: String,
        @field:ColumnInfo(name = "pingCorrelationId") val pingCorrelationId: String,
        @field:ColumnInfo(name = "groupKey") val groupKey: String,
        @field:ColumnInfo(name = "groupName") val groupName: String,
        @field:ColumnInfo(name = "subGroupKey") val subGroupKey: String,
        @field:ColumnInfo(name = "subGroupTitle") val subGroupTitle: String,
        @field:ColumnInfo(name = "style") val style: String,
        @field:ColumnInfo(name = "senderId") val senderId: String,
        @field:ColumnInfo(name = "contentTitle") val contentTitle: String,
        @field:ColumnInfo(name = "contentText") val contentText: String,
        @field:ColumnInfo(name = "contentTextMany") val contentTextMany: String,
        @field:ColumnInfo(name = "sound") val sound: String,
        @field:ColumnInfo(name = "icon") val icon: String,
        @field:ColumnInfo(name = "deeplink") val deeplink: String,
        @field:ColumnInfo(name = "groupDeeplink") val groupDeeplink: String,
        @field:ColumnInfo(name = "subGroupDeeplink") val subGroupDeeplink: String,
        @field:ColumnInfo(name = "data") val data: String,
        @field:ColumnInfo(name = "sentTime") val sentTime: Long,
        @field:ColumnInfo(name = "channelId") val channelId: String,
        @field:ColumnInfo(name = "type") val type: String,
        @field:ColumnInfo(name = "extraMetaData") val extraMetaData: String
) : Comparable<WixNotificationPayload> {

    companion object {
        /**
         * Placeholder in which every string is empty and sentTime is 0.
         */
        val EMPTY_INVALID_PAYLOAD = WixNotificationPayload("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, "", "", "")

        @JvmStatic
        fun computeSparseStringDescription(payload: WixNotificationPayload): String {
            // data is blanked in a copy before serialising, so the logged JSON carries every field
            // except data.
            val sendToLog = payload.copy(data = "")
            return JsonUtils.gson.toJson(sendToLog)
        }

        fun createFromBundle(bundle: Bundle): WixNotificationPayload {
            // Gson writes the Bundle out as JSON and reads it back as a payload, so only JSON
            // property names that match field names fill those fields.
            val bundleJsonStr = JsonUtils.gson.toJson(bundle)
            return JsonUtils.gson.fromJson(bundleJsonStr, WixNotificationPayload::class.java)
        }
    }

    // @Ignore on the delegate keeps Room from treating the lazy holder as a column; the string is
    // built once, on the first toString, and stays valid because every field is a val.
    @delegate:Ignore
    private val sparseStringDescription by lazy { computeSparseStringDescription(this) }

    // Orders by sentTime only: two payloads sent at the same time compare as 0 even when equals,
    // which looks only at notificationId, says they differ.
    override fun compareTo(other: WixNotificationPayload): Int {
        return sentTime.compareTo(other.sentTime)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WixNotificationPayload
        if (notificationId != other.notificationId) return false
        return true
    }

    // Exact, case-sensitive match, so a type of "Silent" does not count as silent.
    fun isSilent(): Boolean {
        return type == "silent"
    }

    // Parses extraMetaData as a JSON object on every call and returns null for a missing key; a
    // value that is a JSON number or object is not a String, so the cast fails.
    fun getExtraDataValueByKey(key: String): String? = JsonUtils.gson.fromJson(extraMetaData, Map::class.java)[key] as String?

    override fun hashCode(): Int = notificationId.hashCode()

    override fun toString(): String = sparseStringDescription
}
