/*
 * Wraps one stored payload and exposes its fields as properties, ordering instances by send time
 * so lists sort oldest first. getDataMap merges the payload's JSON data, fixed identity keys and
 * extra metadata into one mutable map, and subclasses override the open properties and extend that
 * map.
 */
package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.utilities.JsonUtils

abstract class AbstractNotification(val mainPayload: WixNotificationPayload) :
    NotificationModel, Comparable<AbstractNotification> {

    open val notificationId = mainPayload.notificationId

    open val pingCorrelationId = mainPayload.pingCorrelationId

    open val notificationTitle = mainPayload.contentTitle

    open val contentText = mainPayload.contentText

    val channelId = mainPayload.channelId

    val createdAt = mainPayload.sentTime

    val groupKey = mainPayload.groupKey

    val groupName = mainPayload.groupName

    val style = mainPayload.style

    val icon = mainPayload.icon

    val sound = mainPayload.sound

    override fun toString() = "mainPayload :" + JsonUtils.gson.toJson(mainPayload)

    /**
     * Ascending by sentTime, so sorted() puts the oldest first and maxOrNull() picks the newest;
     * equal times compare as 0.
     */
    override fun compareTo(other: AbstractNotification) = createdAt.compareTo(other.createdAt)

    override fun getDataMap(): MutableMap<String?, Any?> {
            val m = if (mainPayload.data.isEmpty()) mutableMapOf<String?, Any?>()
            else JsonUtils.gson.fromJson(mainPayload.data, MutableMap::class.java) as MutableMap<String?, Any?>

            val moreEx =
                if (mainPayload.extraMetaData.isNotEmpty()) JsonUtils.gson.fromJson(
                    mainPayload.extraMetaData,
                    MutableMap::class.java
                ) as MutableMap<String?, Any?>
                else mutableMapOf<String?, Any?>()

            // Read through the open getter, so a subclass's overriding id is the one stored.
            m["notificationId"] = notificationId
            m["pingCorrelationId"] = pingCorrelationId
            m["createdAt"] = createdAt.toString()
            m["link"] = mainPayload.deeplink
            // Merged last, so extra metadata keys overwrite both data keys and the four fixed keys
            // above.
            m.putAll(moreEx)

            return m
        }
}
