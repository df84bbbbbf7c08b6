/*
 * Each public operation pairs a database step, run synchronously through onStorage, with the
 * matching NotificationManagerCompat calls, so stored rows and posted notifications change
 * together. Posting rebuilds the whole group from storage through NotificationCreator. Cancelling
 * deletes rows first, then uses what is left of the group to decide whether the summary must go.
 * BI events are JSON objects that start from createBiEvent, carrying the stored user id. init must
 * run before getInstance, and a second init replaces the instance.
 */
package com.alrolio.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.JsonObject
import com.alrolio.AppVersion
import com.alrolio.notifications.channels.AndroidChannelManager
import com.alrolio.notifications.channels.ChannelsManager
import com.alrolio.notifications.creators.NotificationCreator
import com.alrolio.notifications.models.NotificationGroup
import com.alrolio.notifications.storage.db.NotificationDao
import com.alrolio.notifications.storage.db.WixNotificationsDB
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.alrolio.notifications.storage.models.getMissingMandatoryFields
import com.alrolio.notifications.utils.ErrorReporter
import com.alrolio.notifications.utils.sendBiRequest
import com.alrolio.utilities.SingletonLock
import kotlinx.coroutines.runBlocking

/**
 * Owns the app's push notifications: stores each one, posts it grouped with the rest of its
 * group, cancels what the user dismisses or opens, and reports BI events.
 * WixApplication calls [init] once; everyone else uses [getInstance].
 */
class WixNotificationManager private constructor(
    private val context: Context,
    private val channelsManager: ChannelsManager
) {

    companion object {
        /**
         * Every notification is posted under its own tag (notification id, sub-group id or group
         * summary key) with this one id.
         */
        private const val NOTIFICATION_ID = 0

        /**
         * Private preferences file that holds only the user id from setUserIdOnRegister. Every BI
         * event reads it.
         */
        private const val PREFS_NAME = "wix_notification_manager"
        private const val USER_ID_KEY = "user_id"

        /**
         * A system property with this name points the BI events at another address.
         */
        const val BI_URL_PROPERTY = "com.alrolio.notifications.biUrl"
        private const val BI_URL = "https://frog.alrolio.com/mobile-push-notifications"

        /**
         * Event names written into the evid field of the two kinds of BI event.
         */
        private const val EVID_NOTIFICATION_RECEIVED = "notification_received"
        private const val EVID_PERMISSION_STATE_CHANGED = "notification_permission_state_changed"

        /**
         * Volatile so that a thread calling getInstance sees the instance written under the lock
         * in init.
         */
        @Volatile
        private var instance: WixNotificationManager? = null

        /**
         * Channels come from the app's AndroidChannelManager (none below Android 8).
         */
        @JvmStatic
        @JvmOverloads
        fun init(context: Context,
                 channelsManager: ChannelsManager =
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AndroidChannelManager.getInstance(context.applicationContext)
                     else ChannelsManager.NOOPChannelsManager): WixNotificationManager =
            synchronized(SingletonLock.lock) {
                // The application context is stored so the singleton never holds an activity. Each
                // init builds a new manager and overwrites the previous one.
                WixNotificationManager(context.applicationContext, channelsManager).also { instance = it }
            }

        /**
         * Throws instead of creating an instance lazily, because a manager needs the context that
         * only init receives.
         */
        @JvmStatic
        fun getInstance(): WixNotificationManager =
            instance ?: throw IllegalStateException("WixNotificationManager.init(context) was not called")
    }

    private val notificationManager = NotificationManagerCompat.from(context)
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val dispatchers: CoroutineDispatchers = DefaultDispatcherProvider()
    /**
     * The Room database is built on the first storage call, not in the constructor. Kotlin's
     * default lazy is synchronized, so concurrent first calls still build it only once.
     */
    private val dao: NotificationDao by lazy { WixNotificationsDB.create(context).wixNotificationsDAO() }

    /**
     * Database work runs on the IO dispatcher; the caller waits for its result.
     */
    private fun <T> onStorage(block: NotificationDao.() -> T): T = runBlocking(dispatchers.io()) { dao.block() }

    fun notifyWithNewNotification(wixNotificationPayload: WixNotificationPayload) {
        try {
            // Inserting and reading back happen in one storage call, so the group handed to
            // NotificationCreator already includes the new payload.
            val group = onStorage {
                addNotification(wixNotificationPayload)
                getNotificationsByGroup(wixNotificationPayload.groupKey)
            }
            // NotificationCreator returns tag and notification pairs for the whole group. Posting
            // each one under its tag with the shared id replaces an earlier one with the same tag,
            // which is how summaries and sub-groups are updated in place.
            NotificationCreator.createNotifications(context, group, true, channelsManager).forEach { (tag, notification) ->
                notificationManager.notify(tag, NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            // Failures are reported, not thrown, so the caller cannot tell whether posting
            // succeeded.
            ErrorReporter.reportError(e.toString(), wixNotificationPayload.toString(), ErrorReporter.NOTIFY_NEW_NOTIFICATION_SUBJECT, e)
        }
    }

    /**
     * A payload is valid exactly when getMissingMandatoryFields returns an empty collection.
     */
    fun notificationIsValid(wixNotificationPayload: WixNotificationPayload): Boolean =
        wixNotificationPayload.getMissingMandatoryFields().isEmpty()

    fun areNotificationsEnabled(): Boolean = notificationManager.areNotificationsEnabled()

    /**
     * The check is delegated to the channels manager, keyed by the payload's channel id and sound.
     */
    fun isChannelBlocked(wixNotificationPayload: WixNotificationPayload): Boolean =
        channelsManager.isChannelBlocked(wixNotificationPayload.channelId, wixNotificationPayload.sound)

    /**
     * An opened group or sub-group goes away whole; a single notification alone.
     */
    fun notificationOpened(notificationId: String, isGroup: Boolean) {
        // An id that is not in storage ends the call silently, and nothing on screen is cancelled.
        val opened = onStorage { geNotificationById(notificationId) } ?: return
        // Order matters here. isGroup wins even when the stored row has a sub-group key, and the
        // sub-group branch applies only when subGroupKey is non-empty.
        when {
            isGroup -> cancelGroupNotification(opened.groupKey)
            opened.subGroupKey.isNotEmpty() -> cancelSubGroupNotification(opened.subGroupKey, opened.groupKey)
            else -> cancelNotification(opened.notificationId, opened.groupKey)
        }
    }

    fun cancelNotification(notificationId: String, groupKey: String) {
        // Delete first, then read what remains of the group, so removeSummaryIfNeeded sees the
        // count after the removal.
        val remaining = onStorage {
            deleteNotification(notificationId)
            getNotificationsByGroup(groupKey)
        }
        // A single notification is posted under its notification id as the tag.
        notificationManager.cancel(notificationId, NOTIFICATION_ID)
        removeSummaryIfNeeded(groupKey, remaining)
    }

    fun cancelSubGroupNotification(subGroupKey: String, groupKey: String) {
        val remaining = onStorage {
            deleteNotificationsSubGroup(subGroupKey, groupKey)
            getNotificationsByGroup(groupKey)
        }
        // A sub-group is posted under the tag groupKey_subGroupKey; for example, group "g" and
        // sub-group "s" give the tag "g_s".
        notificationManager.cancel("${groupKey}_${subGroupKey}", NOTIFICATION_ID)
        removeSummaryIfNeeded(groupKey, remaining)
    }

    fun cancelGroupNotification(groupKey: String) {
        // The rows are deleted before the posted notifications are cancelled, so nothing left in
        // storage can rebuild the group.
        onStorage { deleteNotificationsGroup(groupKey) }
        cancelPostedGroup(groupKey)
    }

    fun removeAllNotifications() {
        onStorage { clear() }
        // cancelAll removes every notification this app has posted, including any that were never
        // stored.
        notificationManager.cancelAll()
    }

    /**
     * A group left with one notification or none has no summary any more.
     */
    private fun removeSummaryIfNeeded(groupKey: String, remaining: List<WixNotificationPayload>) {
        // Three cases by count. With a group of three, cancelling one leaves two and the summary
        // stays. Cancelling two leaves one: the "g_summary" tag is cancelled and the survivor is
        // posted again through createNotificationsWithGrouping. Cancelling all three leaves none,
        // and everything still posted in the group is cancelled.
        if (remaining.isEmpty()) {
            cancelPostedGroup(groupKey)
        } else if (remaining.size == 1) {
            notificationManager.cancel(groupKey + "_summary", NOTIFICATION_ID)
            // Cancelling the summary takes its children with it, so the last one is posted again, silently.
            NotificationCreator.createNotificationsWithGrouping(context, listOf(NotificationGroup(remaining)), true, 1, channelsManager).forEach { (tag, notification) ->
                notificationManager.notify(tag, NOTIFICATION_ID, notification)
            }
        }
    }

    private fun cancelPostedGroup(groupKey: String) {
        // Uses the platform NotificationManager because activeNotifications comes from it. The
        // filter matches each posted notification's group, so every tag in the group, summary
        // included, is cancelled under its own tag and id.
        val systemManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        systemManager.activeNotifications
            .filter { it.notification.group == groupKey }
            .forEach { notificationManager.cancel(it.tag, it.id) }
    }

    fun setUserIdOnRegister(input: String?) {
        // apply writes in the background. A null input removes the key, so later BI events carry a
        // null userId.
        prefs.edit().putString(USER_ID_KEY, input).apply()
    }

    fun setNotificationChannels(input: ReadableArray) {
        channelsManager.createChannelsDynamically(input)
    }

    /**
     * Builds the map sent to JS: isEnabled holds the app-wide switch, and channels holds the
     * per-channel details from the channels manager.
     */
    fun getDetailedPushPermissionState(): WritableMap {
        val state = Arguments.createMap()
        state.putBoolean("isEnabled", areNotificationsEnabled())
        state.putMap("channels", channelsManager.getChannelsDetailedPermission())
        return state
    }

    fun sendBiNotificationReceived(wixNotificationPayload: WixNotificationPayload,
                                   isEnabled: Boolean,
                                   isBlockedByPermissions: Boolean,
                                   reason: String?) {
        val event = createBiEvent(EVID_NOTIFICATION_RECEIVED).apply {
            addProperty("notificationId", wixNotificationPayload.notificationId)
            addProperty("pingCorrelationId", wixNotificationPayload.pingCorrelationId)
            addProperty("channelId", wixNotificationPayload.channelId)
            addProperty("type", wixNotificationPayload.type)
            addProperty("sentTime", wixNotificationPayload.sentTime)
            addProperty("isEnabled", isEnabled)
            addProperty("isBlockedByPermissions", isBlockedByPermissions)
            // isShown is derived from reason. A null reason means the notification was shown; any
            // reason string means it was not, and that string is sent alongside.
            addProperty("isShown", reason == null)
            addProperty("reason", reason)
        }
        sendBiRequest(biUrl(), event)
    }

    /**
     * Reports one channel's blocked state as its own event, with the common fields from
     * createBiEvent.
     */
    fun sendBiPermissionStateChanged(channelId: String, isBlocked: Boolean) {
        val event = createBiEvent(EVID_PERMISSION_STATE_CHANGED).apply {
            addProperty("channelId", channelId)
            addProperty("isBlocked", isBlocked)
        }
        sendBiRequest(biUrl(), event)
    }

    private fun createBiEvent(evid: String) = JsonObject().apply {
        addProperty("evid", evid)
        // Null when no user id was ever stored or it was cleared with null.
        addProperty("userId", prefs.getString(USER_ID_KEY, null))
        addProperty("appVersion", AppVersion.versionName)
        // ts is the wall-clock time in milliseconds at the moment the event is built, not when it
        // is sent.
        addProperty("ts", System.currentTimeMillis())
    }

    /**
     * The system property is read on every event, so setting it at runtime redirects later events.
     * When it is unset, BI_URL is used.
     */
    private fun biUrl(): String = System.getProperty(BI_URL_PROPERTY) ?: BI_URL
}
