/*
 * Builds Android Notification objects from notification payloads, returned as a map keyed by
 * notification id or group summary key. On the grouped paths, members are bucketed into
 * NotificationGroup objects. Each member becomes a child notification through
 * createBasicNotification and newNotificationBuilder, and a group with more than one member also
 * gets an inbox-style summary. All per-group maps are folded into one insertion-ordered map, so a
 * key repeated in a later group replaces the earlier entry. Every notification's channel id and
 * sound must resolve in ChannelsManager, or building throws.
 */
package com.alrolio.notifications.creators

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.alrolio.android.R
import com.alrolio.notifications.channels.ChannelsManager
import com.alrolio.notifications.models.AbstractNotification
import com.alrolio.notifications.models.NotificationGroup
import com.alrolio.notifications.models.SingleNotification
import com.alrolio.notifications.models.SubGroupNotification
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.notifications.utils.ErrorReporter
import com.alrolio.notifications.utils.downloadIconBitmap
import com.alrolio.notifications.utils.html
import com.alrolio.notifications.utils.logNotification
import kotlin.math.min

object NotificationCreator {

    const val SIZE_LARGE_ICON_PX = 256

    /**
     * Public entry point that delegates to the private payload overload, so summariesChanged
     * decides whether group summaries are produced at all.
     */
    fun createNotifications(context: Context,
                            notifications: List<WixNotificationPayload>,
                            summariesChanged: Boolean,
                            channelsManager: ChannelsManager): Map<String, Notification> {
        return createNotificationsWithGrouping(context, notifications, summariesChanged, channelsManager)
    }

    private fun createNotificationsWithGrouping(context: Context,
                                                notifications: List<WixNotificationPayload>,
                                                updateSummaries: Boolean,
                                                channelsManager: ChannelsManager): Map<String, Notification> {
        // groupBy keeps first-seen order inside each group, and groups are then ordered by their
        // createdAt. For payloads A(g1), B(g2), C(g1), the groups are g1[A, C] and g2[B], and both
        // maps merge into one LinkedHashMap.
        return notifications
                .asSequence()
                .groupBy { it.groupKey }
                .map { NotificationGroup(it.value) }
                .sortedBy { it.createdAt }
                .map { createSystemNotificationsForGroup(context, channelsManager, it, updateSummaries) }
                .fold(mutableMapOf<String, Notification>()) { acc, map -> acc.putAll(map); acc }
    }

    /**
     * Flat path that produces no summaries. Every payload is built as a standalone notification,
     * and if two payloads share a notificationId, associateBy keeps the last one.
     */
    fun createNotificationsNoGrouping(context: Context,
                                      notifications: List<WixNotificationPayload>,
                                      channelsManager: ChannelsManager) = notifications
            .map { SingleNotification(it) }
            .associateBy(
                    { it.notificationId },
                    { createSingleNotification(context, channelsManager, it) }
            )

    /**
     * Overload for groups the caller has already built and ordered. Summaries here depend only on
     * group size, never on a summaries flag.
     */
    fun createNotificationsWithGrouping(context: Context,
                                        notificationsByGroup: List<NotificationGroup>,
                                        isSilent: Boolean,
                                        maxNotificationsInGroup: Int,
                                        channelsManager: ChannelsManager): Map<String, Notification> =
            notificationsByGroup
                    .map { createSystemNotificationsForGroup(context, channelsManager, it, isSilent, maxNotificationsInGroup) }
                    .fold(mutableMapOf<String, Notification>()) { acc, map -> acc.putAll(map); acc }

    /**
     * Payload-path variant with no cap on children, and its notifications are never silenced.
     * Members that are neither SubGroupNotification nor SingleNotification are dropped by
     * mapNotNull.
     */
    private fun createSystemNotificationsForGroup(context: Context,
                                                  channelsManager: ChannelsManager,
                                                  notificationsGroup: NotificationGroup,
                                                  updateSummaries: Boolean): Map<String, Notification> =
            notificationsGroup.notifications.mapNotNull {
                // Sub-group children receive the size of the whole group, which the style factory
                // uses when formatting them.
                when (it) {
                    is SubGroupNotification -> it.notificationId to createSingleNotificationForSubGroup(context, channelsManager, it, notificationsGroup.notifications.size, false)
                    is SingleNotification -> it.notificationId to createSingleNotification(context, channelsManager, it)
                    else -> null
                }
            }.toMutableList()
                    .apply {
                        // size counts the children actually built, so a single-member group gets
                        // no summary. Inserting at index 0 places the summary first in the
                        // resulting map's iteration order.
                        if (updateSummaries && (size > 1))
                            add(index = 0, element = notificationsGroup.summaryKey to createNotificationGroupSummary(context, channelsManager, notificationsGroup, false))
                    }
                    .toMap()

    private fun createSystemNotificationsForGroup(context: Context,
                                                  channelsManager: ChannelsManager,
                                                  notificationsGroup: NotificationGroup,
                                                  isSilent: Boolean,
                                                  maxNotificationsInGroup: Int): Map<String, Notification> =
            notificationsGroup.notifications.subList(0, min(maxNotificationsInGroup, notificationsGroup.notifications.size)).mapNotNull {
                when (it) {
                    is SubGroupNotification -> it.notificationId to createSingleNotificationForSubGroup(context, channelsManager, it, notificationsGroup.notifications.size, isSilent)
                    is SingleNotification -> it.notificationId to createSingleNotification(context, channelsManager, it, isSilent)
                    else -> null
                }
            }.toMutableList()
                    .apply {
                        // This check uses the full group size rather than the built count, so cap
                        // 1 with 3 members still yields one child plus a summary.
                        if (notificationsGroup.notifications.size > 1)
                            add(index = 0, element = notificationsGroup.summaryKey to createNotificationGroupSummary(context, channelsManager, notificationsGroup, isSilent))
                    }
                    .also { logNotification("group ${notificationsGroup.name} results ${it.size} notifications") }
                    .toMap()

    /**
     * The summary borrows its channel, sound and timestamp from one member and sets the group
     * flags that let the system collapse the children under it.
     */
    private fun createNotificationGroupSummary(context: Context,
                                               channelsManager: ChannelsManager,
                                               notificationsGroup: NotificationGroup,
                                               isSilent: Boolean): Notification {
        // maxOrNull picks the greatest member by the notifications' own ordering. The !! would
        // throw on an empty group, but both callers reach here only when the group has more than
        // one member.
        val latestNotification = notificationsGroup.notifications.maxOrNull()!!
        val inboxStyle = NotificationStyleFactory.createGroupSummary(notificationsGroup)
        val clickPendingIntent = NotificationIntentFactory.createClickIntent(context, notificationsGroup)
        val deletePendingIntent = NotificationIntentFactory.createDeleteGroupSummeryIntent(context, notificationsGroup.key)
        // GROUP_ALERT_SUMMARY together with setOnlyAlertOnce(true) means re-posting an updated
        // summary does not alert again. setGroup ties the summary to children that carry the same
        // group key.
        val summaryNotification = newNotificationBuilder(context, latestNotification, channelsManager, isSilent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setColor(ContextCompat.getColor(context, R.color.notificationBkg))
                .setWhen(latestNotification.createdAt)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setStyle(inboxStyle)
                .setGroup(notificationsGroup.key)
                .setGroupSummary(true)
                .build()

        return summaryNotification
    }

    /**
     * isSilent defaults to false, which is how the payload path and the flat path get audible
     * notifications.
     */
    private fun createSingleNotification(context: Context, channelsManager: ChannelsManager, singleNotification: SingleNotification, isSilent: Boolean = false): Notification {
        val singleNotificationBuilder = createBasicNotification(
                context,
                singleNotification,
                channelsManager,
                NotificationIntentFactory.createClickIntent(context, singleNotification),
                NotificationIntentFactory.createDeleteIntent(context, singleNotification),
                isSilent
        )

        // Any non-empty style is replaced by BigTextStyle, whatever its value. Without a style,
        // the group name is shown as subtext instead.
        if (singleNotification.style.isNotEmpty()) {
            val style = NotificationStyleFactory.createStyle(context, singleNotification, forcedStyle = "BigTextStyle")
            singleNotificationBuilder.setStyle(style)
        } else {
            singleNotificationBuilder.setSubText(singleNotification.groupName)
        }

        return singleNotificationBuilder.build()
    }

    /**
     * The sub-group delete intent comes from a separate factory method from the one used for
     * single notifications.
     */
    private fun createSingleNotificationForSubGroup(context: Context, channelsManager: ChannelsManager, notificationsSubGroup: SubGroupNotification, notificationCountInGroup: Int, isSilent: Boolean): Notification {
        val singleNotificationBuilder = createBasicNotification(
                context,
                notificationsSubGroup,
                channelsManager,
                NotificationIntentFactory.createClickIntent(context, notificationsSubGroup),
                NotificationIntentFactory.createDeleteSubGroupIntent(context, notificationsSubGroup),
                isSilent
        )

        // hasManyFormat overrides the member's own style with BigTextStyle. Otherwise the member's
        // style string is passed through unchanged.
        val style = if (notificationsSubGroup.hasManyFormat()) "BigTextStyle" else notificationsSubGroup.style
        val formattedStyle = NotificationStyleFactory.createStyle(context, notificationsSubGroup, notificationCountInGroup, style)
        singleNotificationBuilder.setStyle(formattedStyle)
        return singleNotificationBuilder.build()
    }

    /**
     * Shared builder for children, where setOnlyAlertOnce(false) lets each update alert again.
     * GROUP_ALERT_CHILDREN lets the children, not a summary, make the sound.
     */
    private fun createBasicNotification(context: Context, notification: AbstractNotification, channelsManager: ChannelsManager, intent: PendingIntent?, deleteIntent: PendingIntent?, isSilent: Boolean): NotificationCompat.Builder {
        val basicNotification = newNotificationBuilder(context, notification, channelsManager, isSilent)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(ContextCompat.getColor(context, R.color.notificationBkg))
                .setContentIntent(intent)
                .setOnlyAlertOnce(false)
                .setDeleteIntent(deleteIntent)
                .setWhen(notification.createdAt)
                .setContentText(notification.contentText.html())
                .setAutoCancel(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup(notification.groupKey)

        // A title is set only when non-empty, so an empty title leaves the builder without one.
        if (notification.notificationTitle.isNotEmpty()) {
            basicNotification.setContentTitle(notification.notificationTitle.html())
        }

        // The icon is downloaded synchronously while building. If the download fails, the error is
        // reported and the notification is still built, just without a large icon.
        if (notification.icon.isNotEmpty()) {
            try {
                basicNotification.setLargeIcon(downloadIconBitmap(notification.icon, context))
            } catch (e: Exception) {
                ErrorReporter.reportError(e.toString(), notification.toString(), "PushNotificationIconGetError", e)
            }
        }

        return basicNotification
    }

    private fun newNotificationBuilder(context: Context, notification: AbstractNotification, notificationChannelsManager: ChannelsManager, isSilent: Boolean = false): NotificationCompat.Builder {
        // The channel is looked up by both id and sound. The !! throws a NullPointerException when
        // no matching channel exists, which aborts the whole batch.
        val channel = notificationChannelsManager.getByIdAndSound(notification.channelId, notification.sound)!!

        return NotificationCompat.Builder(context, channel.systemChannelId).apply {
            // setSilent is applied only when requested, so otherwise the channel's sound settings
            // apply.
            if (isSilent) {
                this.setSilent(true)
            }
            // Every notification gets the same literal sort key "createdAt", so sort keys never
            // differ between them.
            this.setSortKey("createdAt")
        }
    }
}
