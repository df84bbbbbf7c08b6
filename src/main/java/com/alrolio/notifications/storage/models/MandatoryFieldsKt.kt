/*
 * Lists the names of the mandatory payload fields that are empty, in a fixed order; an empty list
 * means every checked field has a value.
 */
package com.alrolio.notifications.storage.models

fun WixNotificationPayload.getMissingMandatoryFields(): List<String> {
    val missingFields = ArrayList<String>(0)

    if (notificationId.isEmpty()) missingFields.add("notificationId")
    if (channelId.isEmpty()) missingFields.add("channelId")
    if (contentText.isEmpty()) missingFields.add("contentText")
    if (deeplink.isEmpty()) missingFields.add("deeplink")
    if (type.isEmpty()) missingFields.add("type")

    return missingFields
}
