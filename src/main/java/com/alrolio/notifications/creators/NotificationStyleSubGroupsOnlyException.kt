package com.alrolio.notifications.creators

/**
 * Thrown when a style other than BigTextStyle is asked for a notification that is not a sub-group.
 */
class NotificationStyleSubGroupsOnlyException : Exception("Only sub-group notifications can use InboxStyle or MessagingStyle")
