/*
 * Builds one group view from a list of payloads. Payloads with no sub-group key become single
 * notifications, the rest are bucketed per sub-group key, and all are sorted by send time. The
 * data map reuses the newest member's map and adds group-wide fields.
 */
package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

class NotificationGroup(rawPayload: List<WixNotificationPayload>) : NotificationModel {
    /**
     * Greatest payload by its own ordering; an empty list throws here.
     */
    private val lastPayload = rawPayload.maxOrNull()!!

    val key = lastPayload.groupKey
    val name = lastPayload.groupName
    private val relatedIds = rawPayload.map { it.notificationId }.toTypedArray()
    private val relatedCorrelationIds = rawPayload.map { it.pingCorrelationId }.toTypedArray()
    private val singles = rawPayload
        .filter { it.subGroupKey.isEmpty() }
        .map { SingleNotification(it) }
    private val subGroups = rawPayload
        .filter { it.subGroupKey.isNotEmpty() }
        .groupBy { it.subGroupKey }.values
        .map { SubGroupNotification(it.sorted()) }
    val notifications = (singles + subGroups).sorted()
    val createdAt: Long = notifications.first().createdAt
    val summaryKey = key + "_summary"

    override fun getDataMap() = notifications
            .maxOrNull()!!.getDataMap()
            .apply {
                put("link", lastPayload.groupDeeplink)
                put("related_ids", relatedIds)
                put("related_correlation_ids", relatedCorrelationIds)
                put("isGroup", true)
            }
}
