/*
 * Builds the PendingIntents that notifications fire when they are tapped or dismissed. The click
 * intent carries the notification's data map as a Bundle. On Android 12 and later it opens
 * MainActivity with a back stack, and on earlier versions it starts the given service class. The
 * three delete intents are broadcasts to NotificationBroadcastReceiver whose action string encodes
 * a cancel type and a key. extractDeleteActionType reads that type back, so the prefixes used here
 * and the list it checks must stay in step.
 */
package com.alrolio.notifications.creators

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.os.bundleOf
import com.alrolio.MainActivity
import com.alrolio.notifications.NotificationBroadcastReceiver
import com.alrolio.notifications.models.NotificationModel
import com.alrolio.notifications.models.SingleNotification
import com.alrolio.notifications.models.SubGroupNotification
import com.alrolio.reactnativenotifications.core.ProxyService
import kotlin.random.Random

internal object NotificationIntentFactory {

    /**
     * Shared by all three delete intents. They stay separate PendingIntents because Android
     * matches intents by action and target, not by extras, and each action embeds its own key.
     */
    private const val requestCode = 6667

    const val EXTRA_KEY : String = "notification_key"

    const val EXTRA_GROUP_KEY = "notification_group_key"

    const val EXTRA_PUSH_NOTIFICATION : String = "pushNotification"

    /**
     * Joins the type and key with a slash and turns spaces into underscores, so
     * "notification_cancelled" with key "a b" gives "notification_cancelled/a_b".
     */
    private fun createDeleteAction(actionType: String, key : String) =
                ("$actionType/$key").replace(" ", "_")


    // Android 12+ requires an explicit mutability flag on pending intents
    private fun getFlags(currentFlag: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return currentFlag or PendingIntent.FLAG_IMMUTABLE
        }
        return currentFlag
    }

    fun createClickIntent(context: Context,
                          notificationsBundleHolder: NotificationModel,
                          cls: Class<out Any?> = ProxyService::class.java
    ): PendingIntent? {
        // MainActivity is the target only on Android 12 and later; the cls argument is used only
        // below that version.
        val launchIntent = Intent(context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)MainActivity::class.java else cls)
        launchIntent.putExtra(
            EXTRA_PUSH_NOTIFICATION,
            bundleOf(*notificationsBundleHolder.dataMap.entries.map {
                // A null key in dataMap throws here, so every key must be non-null.
                it.key!! to  it.value
            }.toTypedArray())
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             TaskStackBuilder.create(context).run {
                 addNextIntentWithParentStack(launchIntent)
                 // The request code is the low 32 bits of the clock, so successive calls usually
                 // get separate PendingIntents. FLAG_ONE_SHOT lets each one fire only once.
                 return getPendingIntent(System.currentTimeMillis().toInt(),
                     PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }
        else
        {
            // A random request code keeps each click intent separate, so FLAG_UPDATE_CURRENT does
            // not overwrite the extras of another notification's intent.
            return PendingIntent.getService(context,
                Random.nextInt(),
                launchIntent,
                getFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }
    }

    fun createDeleteGroupSummeryIntent(appContext: Context, groupKey: String) : PendingIntent? {
        val deleteIntent = Intent(appContext.applicationContext, NotificationBroadcastReceiver::class.java)
        deleteIntent.action = createDeleteAction("notification_group_cancelled", groupKey )
        deleteIntent.putExtra(EXTRA_KEY, groupKey)
        // FLAG_CANCEL_CURRENT cancels any existing intent with the same action before this one is
        // created, so the extras come from this call.
        return PendingIntent.getBroadcast(appContext.applicationContext, requestCode, deleteIntent, getFlags(PendingIntent.FLAG_CANCEL_CURRENT))
    }


    fun createDeleteIntent(appContext: Context, singleNotification: SingleNotification) : PendingIntent? {
        val deleteIntent = Intent(appContext.applicationContext, NotificationBroadcastReceiver::class.java)
        deleteIntent.action = createDeleteAction("notification_cancelled", singleNotification.notificationId)
        deleteIntent.putExtra(EXTRA_KEY, singleNotification.notificationId)
        deleteIntent.putExtra(EXTRA_GROUP_KEY, singleNotification.groupKey)

        return PendingIntent.getBroadcast(appContext.applicationContext, requestCode, deleteIntent, getFlags(PendingIntent.FLAG_CANCEL_CURRENT))
    }

    fun createDeleteSubGroupIntent(appContext: Context, notificationsSubGroup: SubGroupNotification): PendingIntent? {
        val deleteIntent = Intent(appContext.applicationContext, NotificationBroadcastReceiver::class.java)
        deleteIntent.action = createDeleteAction("notification_subgroup_cancelled", notificationsSubGroup.subGroupKey)
        deleteIntent.putExtra(EXTRA_KEY, notificationsSubGroup.subGroupKey)
        deleteIntent.putExtra(EXTRA_GROUP_KEY, notificationsSubGroup.groupKey)

        // Unlike the other two delete intents, this one keeps a matching existing PendingIntent
        // and only replaces its extras.
        return PendingIntent.getBroadcast(appContext.applicationContext, requestCode, deleteIntent, getFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Returns the text before the first slash when it is one of the three cancel types, so
     * "notification_group_cancelled/g1" gives "notification_group_cancelled". Any other action is
     * returned whole.
     */
    fun extractDeleteActionType(action : String) : String {
        val actionType = action.split("/")[0]
        if (actionType in arrayOf(
                "notification_group_cancelled",
                "notification_cancelled",
                "notification_subgroup_cancelled")) {
            return actionType
        }
        return action
    }
}
