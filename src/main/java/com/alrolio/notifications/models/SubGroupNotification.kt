/*
 * Collapses the payloads of one sub-group into one notification whose base fields come from the
 * greatest payload. It replaces the id, title and text with count-aware versions and points the
 * data map's link and related ids at the whole sub-group.
 */
package com.alrolio.notifications.models

import com.alrolio.notifications.storage.models.WixNotificationPayload

class SubGroupNotification(private val payloads: List<WixNotificationPayload>)
    : AbstractNotification(payloads.maxOrNull()!!) {

    val subGroupKey = mainPayload.subGroupKey
    val senderId = mainPayload.senderId
    /**
     * Declared before the initializers that read it; moved below them, it would still be 0 when
     * they run.
     */
    val notificationCount = payloads.size

    override val notificationId = "${groupKey}_${subGroupKey}"

    /**
     * With 3 payloads and a sub-group title "{notificationsCount} new", this gives "3 new".
     */
    override val notificationTitle: String = if (notificationCount > 1 &&
            mainPayload.subGroupTitle.isNotEmpty()
    ) mainPayload.subGroupTitle.replace(
        "{notificationsCount}", notificationCount.toString()
    )
    else
        mainPayload.contentTitle

    val contentTextMany: String = if (hasManyFormat())
        /**
         * Counts the others besides the shown one: 3 payloads give "2".
         */
        mainPayload.contentTextMany.replace(
            "{notificationsCount}", (this.notificationCount - 1).toString()
        ) else ""

    override val contentText = if (hasManyFormat()) contentTextMany else super.contentText

    override fun getDataMap() = super.getDataMap().apply {
            with(mainPayload) {
                put(
                    "link",
                    if (subGroupDeeplink.isNotEmpty() && notificationCount > 1) subGroupDeeplink
                    else deeplink
                )
                // When built by NotificationGroup the list is sorted, so this is the greatest
                // payload.
                put("extra_notification_id", payloads.last().notificationId)
                put("related_ids", payloads.map { it.notificationId }.toTypedArray())
                put("related_correlation_ids", payloads.map { it.pingCorrelationId }.toTypedArray())
            }
        }

    fun hasManyFormat(): Boolean {
        return notificationCount > 1 &&
                mainPayload.contentTextMany.isNotEmpty()
    }

    fun takeLast(count: Int): List<WixNotificationPayload> {
        return payloads.takeLast(count)
    }

    override fun toString(): String {
        return "SubGroup: $subGroupKey, ${super.toString()}"
    }
}
