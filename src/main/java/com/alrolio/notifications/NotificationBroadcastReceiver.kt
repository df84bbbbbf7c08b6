/*
 * Receives system broadcasts about notification blocking, plus the delete intents of posted
 * notifications, and forwards each one to the shared WixNotificationManager. App or channel
 * block-state changes are reported as permission events and end handling early. Every other intent
 * is read for a notification key and a group key, and its action is mapped through
 * NotificationIntentFactory to one of the three cancel events.
 */
package com.alrolio.notifications

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alrolio.notifications.creators.NotificationIntentFactory
import com.alrolio.notifications.utils.logNotification

internal class NotificationBroadcastReceiver : BroadcastReceiver() {

    /**
     * These event names are compared against the result of extractDeleteActionType; a delete
     * action that maps to none of them is only logged.
     */
    companion object {
        const val NOTIFICATION_CANCELED_EVENT = "notification_cancelled"
        const val NOTIFICATION_GROUP_CANCELED_EVENT = "notification_group_cancelled"
        const val NOTIFICATION_SUBGROUP_CANCELED_EVENT = "notification_subgroup_cancelled"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = WixNotificationManager.getInstance()

        when (intent.action) {
            // App-level blocking is reported under the fixed name "main", so it goes through the
            // same reporting call as per-channel changes.
            NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED -> {
                val isAppBlocked = intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false)
                logNotification("NotificationBroadcast: app block state changed to $isAppBlocked")
                manager.sendBiPermissionStateChanged("main", isAppBlocked)
                return
            }
            NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED -> {
                // The non-null assertion throws if the broadcast carries no channel id.
                val id = intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID)!!
                val isBlocked = intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false)
                logNotification("NotificationBroadcast: channel $id block state changed to $isBlocked")
                manager.sendBiPermissionStateChanged(id, isBlocked)
                return
            }
        }

        val notificationId = intent.getStringExtra("notification_key")
        val notificationGroupKey = intent.getStringExtra("notification_group_key")

        logNotification("NotificationBroadcast: notification cancel request event for action: ${intent.action}")

        // Without a notification key nothing can be cancelled, so the intent is dropped after
        // logging.
        when (notificationId) {
            null -> return
            else -> {
                val action = intent.action ?: return
                when (NotificationIntentFactory.extractDeleteActionType(action)) {

                    NOTIFICATION_CANCELED_EVENT -> {
                        logNotification("NotificationBroadcast: single notification canceled $notificationId")
                        // Single and subgroup cancels also need the group key and only log when it
                        // is absent, while a group cancel uses the notification key alone.
                        if (notificationGroupKey != null) {
                            manager.cancelNotification(notificationId, notificationGroupKey)
                        }
                    }

                    NOTIFICATION_GROUP_CANCELED_EVENT -> {
                        logNotification("NotificationBroadcast: group notification canceled $notificationId")
                        manager.cancelGroupNotification(notificationId)
                    }

                    NOTIFICATION_SUBGROUP_CANCELED_EVENT -> {
                        logNotification("NotificationBroadcast: subgroup notification canceled $notificationId")
                        if (notificationGroupKey != null) {
                            manager.cancelSubGroupNotification(notificationId, notificationGroupKey)
                        }
                    }

                    else -> {
                        logNotification("Unknown Action: ${intent.action}")
                    }
                }
            }
        }
    }

}
