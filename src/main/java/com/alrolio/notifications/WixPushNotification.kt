/*
 * Wraps an incoming push bundle as a PushNotification, parses it once into a
 * WixNotificationPayload, and routes receive, open and post events to the WixNotificationManager
 * singleton. On receipt it checks silence, validity, global enablement and channel blocking. The
 * base class handles the notification only when every check passes, and a receive event is then
 * sent with the drop reason or null. Posting hands the payload to the manager and is skipped while
 * the app is visible.
 */
package com.alrolio.notifications

import android.content.Context
import android.os.Bundle
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.notifications.storage.models.getMissingMandatoryFields
import com.alrolio.notifications.utils.ErrorReporter
import com.alrolio.notifications.utils.logNotification
import com.alrolio.reactnativenotifications.core.AppLaunchHelper
import com.alrolio.reactnativenotifications.core.AppLifecycleFacade
import com.alrolio.reactnativenotifications.core.JsIOHelper
import com.alrolio.reactnativenotifications.core.ReactAppLifecycleFacade
import com.alrolio.reactnativenotifications.core.notification.PushNotification
import com.alrolio.reactnativenotifications.core.notification.PushNotificationProps

internal class WixPushNotification : PushNotification {

    companion object {
        const val TAG = "WixPushNotification"
    }

    private val bundle: Bundle?
    private val wixNotificationManager: WixNotificationManager = WixNotificationManager.getInstance()
    /**
     * A null bundle is replaced by an empty one, so the props always wrap a Bundle.
     */
    override fun createProps(bundle: Bundle?): PushNotificationProps {
        return WixPushNotificationProps(bundle ?: Bundle())
    }

    val props: WixPushNotificationProps
        get() = mNotificationProps as WixPushNotificationProps

    private val wixNotificationPayload: WixNotificationPayload

    constructor(context: Context?,
                bundle: Bundle?,
                appLifecycleFacade: AppLifecycleFacade?,
                jsIoHelper: JsIOHelper?) : super(context,
            bundle,
            appLifecycleFacade,
            AppLaunchHelper(),
            jsIoHelper) {

        // Any parse failure falls back to EMPTY_INVALID_PAYLOAD, so construction does not throw
        // here and the later validity check decides what happens to such a payload.
        wixNotificationPayload = try {
            WixNotificationPayload.createFromBundle(bundle ?: Bundle())
        } catch (e: Exception) {
            WixNotificationPayload.EMPTY_INVALID_PAYLOAD
        }
        this.bundle = bundle
    }

    override fun onOpened() {
        logNotification("Notification opened!")
        digestNotification()
        val isGroup = bundle?.getBoolean("isGroup", false) ?: false
        // An id stored in the bundle under extra_notification_id takes precedence over the
        // payload's own id.
        val notificationId: String = bundle?.getString("extra_notification_id") ?: wixNotificationPayload.notificationId
        wixNotificationManager.notificationOpened(notificationId = notificationId, isGroup = isGroup)
    }

    private fun prepareLooperBeforeHandlingNotificationDueToRnBugInDebug() {
        // no-op
    }

    override fun onReceived() {
        // This starts as the generic error text and is cleared only after all four checks finish.
        // If one throws, the flags keep their defaults (not silent, valid, enabled, not blocked),
        // so the base class still handles the notification, but the report carries this reason.
        var reason: String? = "Some error in the code"
        prepareLooperBeforeHandlingNotificationDueToRnBugInDebug()
        var isSilentNotification = false
        var isNotificationInWrongFormat = false
        var arePushNotificationsEnabled = true
        var isBlockedByPermissions = false
        try {
            isSilentNotification = wixNotificationPayload.isSilent()
            isNotificationInWrongFormat = !wixNotificationManager.notificationIsValid(wixNotificationPayload)
            arePushNotificationsEnabled = wixNotificationManager.areNotificationsEnabled()
            isBlockedByPermissions = wixNotificationManager.isChannelBlocked(wixNotificationPayload)
            reason = null
        } catch (ex: Exception) {
            ErrorReporter.reportError(ex.toString(), wixNotificationPayload.toString(), "NotificationReceiveError", ex)
        }

        // Only the first matching condition sets the reason, in the order silent, invalid format,
        // disabled, blocked; only the invalid-format case files a separate error report listing
        // the missing fields.
        if (isSilentNotification || isNotificationInWrongFormat || !arePushNotificationsEnabled || isBlockedByPermissions) {
            if (isSilentNotification) {
                reason = "Silent notification"
            } else if (isNotificationInWrongFormat) {
                reason = "Invalid payload-missing mandatory fields"
                ErrorReporter.reportError(reason, wixNotificationPayload.toString(), "MissingFieldsError", Exception(), wixNotificationPayload.getMissingMandatoryFields())
            } else if (!arePushNotificationsEnabled) {
                reason = "Push notifications are not enabled"
            } else if (isBlockedByPermissions) {
                reason = "Android category is blocked"
            }
        } else {
            try {
                super.onReceived()
            } catch (ex: Exception) {
                reason = "Some error in the code"
                ErrorReporter.reportError(ex.toString(),
                        wixNotificationPayload.toString(),
                        "PushNotificationParseError",
                        ex)
            }
        }

        // The receive event is sent on every path, and it is wrapped so that a reporting failure
        // cannot escape onReceived.
        try {
            wixNotificationManager.sendBiNotificationReceived(wixNotificationPayload = wixNotificationPayload,
                    isEnabled = arePushNotificationsEnabled,
                    isBlockedByPermissions = isBlockedByPermissions,
                    reason = reason)
        } catch (ex: Exception) {
            ErrorReporter.reportError(ex.toString(), wixNotificationPayload.toString(), "SendBiError", ex)
        }
    }

    override fun postNotification(userId: Int?): Int {
        // Returns -1 without posting when the app is visible, and 0 after handing the payload to
        // the manager; the cast assumes the lifecycle facade is a ReactAppLifecycleFacade.
        if ((mAppLifecycleFacade as ReactAppLifecycleFacade).isAppVisible) {
            logNotification("Ignoring a push notification since app is visible")
            return -1
        }
        wixNotificationManager.notifyWithNewNotification(wixNotificationPayload = wixNotificationPayload)
        return 0
    }
}
