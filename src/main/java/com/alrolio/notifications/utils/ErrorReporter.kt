/*
 * Builds an error report as a JSON map of payload, error and subject, logs it, and sends it to
 * Sentry wrapped in a new exception. The subject constants name the kinds of failure that callers
 * pass as the subject argument.
 */
package com.alrolio.notifications.utils

import com.bumptech.glide.load.engine.GlideException
import com.alrolio.utilities.JsonUtils
import io.sentry.Sentry

object ErrorReporter {

    @JvmField
    val PN_ICON_GET_SUBJECT = "PushNotificationIconGetError"

    @JvmField
    val PN_SUBGROUP_ICON_GET_SUBJECT = "PushNotificationSubgroupIconGetError"

    @JvmField
    val PN_PARSE_SUBJECT = "PushNotificationParseError"

    @JvmField
    val NOTIFICATION_RECEIVE_SUBJECT = "NotificationReceiveError"

    @JvmField
    val SEND_BI_SUBJECT = "SendBiError"

    @JvmField
    val MISSING_FIELDS_SUBJECT = "MissingFieldsError"

    @JvmField
    val NOTIFY_NEW_NOTIFICATION_SUBJECT = "NotifyNewNotificationError"

    fun reportError(error: String, payload: String,
                    subject: String, exception: Exception,
                    missingFields: List<String> = listOf()) {
        val errorReport: MutableMap<String?, String?> =  mutableMapOf(
                "payload" to payload,
                "error" to error,
                "subject" to subject)

        // document glide exception causes
        if (exception is GlideException) {
            // Root causes are joined with no separator between them, and a null cause contributes
            // an empty string.
            errorReport["extraCauses"] = exception.rootCauses.map {
                it?.toString() ?: ""
            }.joinToString("")
        }

        val details = JsonUtils.gson.toJson(errorReport)
        logNotification("Sending error report to Sentry, details: $details")

        // Failures while serializing or capturing inside this block are swallowed, so Sentry
        // problems do not propagate to the caller.
        try {
            val exceptionMsg = JsonUtils.gson.toJson(errorReport)
            Sentry.captureException(Exception("Error parsing notification details:$exceptionMsg"))
        } catch (e: Exception) {
            // Do nothing
        }
    }
}
