/*
 * Turns a notification model into a NotificationCompat style for its expanded view. createStyle
 * takes the style name from forcedStyle, or else from the notification itself, and sends it to the
 * inbox, messaging or big-text builder. Only sub-group notifications may use a style other than
 * big text. Each sub-group builder shows the newest few entries, adds a "+N" line when
 * notificationCount exceeds that limit, and sets the group name as the summary only when
 * notificationCountInGroup is 1.
 */
package com.alrolio.notifications.creators

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.alrolio.notifications.models.AbstractNotification
import com.alrolio.notifications.models.NotificationGroup
import com.alrolio.notifications.models.SubGroupNotification
import com.alrolio.notifications.utils.ErrorReporter
import com.alrolio.notifications.utils.downloadIconBitmap
import com.alrolio.notifications.utils.html
import com.alrolio.notifications.utils.logNotification

internal object NotificationStyleFactory {

    /**
     * Number of newest lines joined into a sub-group's big text before the rest are counted into
     * "+N".
     */
    private const val DEFAULT_LIMIT_BIG_TEXT_STYLE = 3

    /**
     * Number of newest entries shown by the inbox and messaging styles.
     */
    private const val DEFAULT_LIMIT_PER_STYLE = 5

    private fun createBigTextStyle(baseNotification: AbstractNotification,
                                   notificationCountInGroup: Int): NotificationCompat.BigTextStyle {
        // Sub-groups get a multi-line digest, and every other notification type gets its own
        // content text.
        return when (baseNotification) {
            is SubGroupNotification -> NotificationStyleFactory.createSubGroupBigTextStyle(baseNotification, notificationCountInGroup)
            else -> NotificationStyleFactory.createSingleNotificationBigTextStyle(baseNotification, notificationCountInGroup)
        }
    }


    private fun createSingleNotificationBigTextStyle(
            singleNotification: AbstractNotification,
            notificationCountInGroup: Int
            ): NotificationCompat.BigTextStyle {
        val style = NotificationCompat.BigTextStyle()
        style.bigText(singleNotification.contentText.html())

        // Pass a summary description if the notification is the first of its group
        if (notificationCountInGroup == 1) {
            style.setSummaryText(singleNotification.groupName)
        }

        // Set singleNotification title if specified
        if (singleNotification.notificationTitle.isNotEmpty()) {
            style.setBigContentTitle(singleNotification.notificationTitle.html())
        }

        return style
    }

    private fun createMessagingStyle(
        context: Context,
        subGroupNotifications: SubGroupNotification,
        notificationCountInGroup: Int
    ): NotificationCompat.MessagingStyle {
        logNotification("createMessagingStyle: ")

        // Serves as the MessagingStyle user. Every message below is attributed to the sender
        // person, so none of them appears as sent by this one.
        val emptyPerson  = Person.Builder().run {
            setName(" ")
            setIcon(null)
            setUri(null)
            setKey("UniqueKey")
            build()
        }

        val title = subGroupNotifications.notificationTitle.html()

        var icon: IconCompat? = null
        var iconUrl: String? = null
        val id =  subGroupNotifications.senderId

        // A failed download is reported, and the sender then has no icon. A null bitmap has the
        // same result, and in both cases the style is still built.
        if (subGroupNotifications.icon.isNotEmpty())
        {
            try {
                iconUrl = subGroupNotifications.icon
                val bitmap = downloadIconBitmap(iconUrl, context)
                if (bitmap != null)
                    icon = IconCompat.createWithBitmap(bitmap)
            }
            catch (e: Exception)
            {
                ErrorReporter.reportError("$e", "$subGroupNotifications", "PushNotificationSubgroupIconGetError", exception = e)
            }
        }

        // The sender is named after the sub-group title and keyed by senderId, so all of its
        // messages fall under one participant.
        val person = Person.Builder().run {
            setName(title)
            setIcon(icon)
            setUri(iconUrl)
            setKey(id)
            build()
        }

        val style = NotificationCompat.MessagingStyle(emptyPerson)


        if (notificationCountInGroup == 1) {
            style.setConversationTitle(subGroupNotifications.groupName)
        }

        // Adds at most the five newest entries, in list order, each with its own sent time.
        subGroupNotifications.takeLast(DEFAULT_LIMIT_PER_STYLE).forEach {
            val message = NotificationCompat.MessagingStyle.Message(it.contentText.html(), it.sentTime, person)

            style.addMessage(message)
        }

        return style
    }

    private fun createSubGroupBigTextStyle(
            subGroupNotifications: SubGroupNotification,
            notificationCountInGroup: Int
    ): NotificationCompat.BigTextStyle {
        val style = NotificationCompat.BigTextStyle()

        // Pass a summary description if sub group is the first of its parent group
        if (notificationCountInGroup == 1 ) {
            style.setSummaryText(subGroupNotifications.groupName)
        }

        if (subGroupNotifications.notificationTitle.isNotEmpty()) {
            style.setBigContentTitle(subGroupNotifications.notificationTitle.html())
        }

        // We need to deal with groups of sub-groups in a little different way
        if (subGroupNotifications.hasManyFormat()) {
            // A plural text from the sub-group replaces the per-entry lines entirely.
            style.bigText(subGroupNotifications.contentTextMany.html())
        } else {

            val summaryBuilder = StringBuilder()
            // Counts the entries beyond the three shown, using notificationCount rather than the
            // list size. A count of 5 gives "+2", and a count of 3 or less gives no suffix.
            val notificationMoreCount = subGroupNotifications.notificationCount - DEFAULT_LIMIT_BIG_TEXT_STYLE
            val notificationMoreText = if (notificationMoreCount > 0) "+$notificationMoreCount" else ""
            val lastNotifications = subGroupNotifications.takeLast(DEFAULT_LIMIT_BIG_TEXT_STYLE)
            // Lines are joined with newlines and no trailing one, so the optional "+N" sits on its
            // own last line.
            lastNotifications.map { it.contentText }.forEachIndexed { index, text ->
                if (index == lastNotifications.count() - 1) {
                    summaryBuilder.append(text.html())
                } else {
                    summaryBuilder.append(text.html())
                    summaryBuilder.append('\n')
                }
            }

            if (notificationMoreText.isNotEmpty()) {
                summaryBuilder.append('\n')
                summaryBuilder.append(notificationMoreText)
            }

            style.bigText(summaryBuilder.toString())
        }

        return style
    }

    private fun createInboxStyle(subGroupNotifications: SubGroupNotification,
                                 notificationCountInGroup: Int): NotificationCompat.InboxStyle {

        val style = NotificationCompat.InboxStyle()
        subGroupNotifications.takeLast(DEFAULT_LIMIT_PER_STYLE).map { it.contentText }.forEach {
           logNotification("createInboxStyleSummary: add Line $it")
           // Entries whose html() result is null are skipped instead of being added as blank
           // lines.
           it.html()?.let { it1 -> style.addLine(it1) }
        }

        // For example, a notificationCount of 8 shows five lines and then "+3".
        val count = (subGroupNotifications.notificationCount - DEFAULT_LIMIT_PER_STYLE)
        if (count > 0)
        {
            val summary = "+$count"
            style.addLine(summary)
        }

        if (subGroupNotifications.notificationTitle.isNotEmpty()) {
            style.setBigContentTitle(subGroupNotifications.notificationTitle.html())
        }

        if (notificationCountInGroup == 1 ) {
            style.setSummaryText(subGroupNotifications.groupName)
        }
        logNotification("createInboxStyleSummary: for $subGroupNotifications")
        return style
    }

    fun createGroupSummary(notificationGroup: NotificationGroup): NotificationCompat.Style {
            // The group summary shows only the group name. setSummaryText returns the same
            // InboxStyle, which run passes back.
            return NotificationCompat.InboxStyle().run {
                setSummaryText(notificationGroup.name)
            }
    }

    fun createStyle(
        context: Context,
        baseNotification: AbstractNotification,
        notificationCountInGroup: Int = 1,
        forcedStyle: String = ""
    ): NotificationCompat.Style {

        val style = forcedStyle.ifEmpty {
            baseNotification.style
        }

        // An empty name or "BigTextStyle" works for any notification. Any other name, even one the
        // switch below does not recognize, throws unless the notification is a sub-group.
        if (style.isNotEmpty() && style != "BigTextStyle")
        {
            if (baseNotification !is SubGroupNotification)
                throw NotificationStyleSubGroupsOnlyException()
        }
        // Names other than the two listed fall back to big text.
        return when (style) {
            "InboxStyle" -> createInboxStyle (baseNotification as SubGroupNotification, notificationCountInGroup)
            "MessagingStyle" -> createMessagingStyle(context, baseNotification as SubGroupNotification, notificationCountInGroup)
            else ->
                createBigTextStyle(baseNotification, notificationCountInGroup)
        }
    }
}
