/*
 * Keeps a map of notification channel descriptions and mirrors it into Android's system
 * notification channels through NotificationManagerCompat. A private SharedPreferences file stores
 * a version number per channel id and a "use_dynamic_channels" flag. createChannelsDynamically
 * sets that flag, which switches the manager from the predefined static list to channels read back
 * from the system. The init block fills the map from one source or the other depending on the
 * flag. createChannels syncs the static list only while the flag is off, getByIdAndSound creates
 * missing channels on demand, and the permission and blocked queries read the live system
 * channels.
 */
package com.alrolio.notifications.channels

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.NotificationManager.IMPORTANCE_NONE
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.alrolio.android.R
import com.alrolio.notifications.utils.getSoundUri
import com.alrolio.notifications.utils.getWixNotificationChannels
import com.alrolio.notifications.utils.logNotification
import com.alrolio.utilities.SingletonWithArg

class AndroidChannelManager(val context: Context) : ChannelsManager {

    /**
     * Shared-instance access goes through SingletonWithArg, built from a Context by the
     * constructor reference.
     */
    companion object : SingletonWithArg<AndroidChannelManager, Context>(::AndroidChannelManager)

    private val notificationManager: NotificationManagerCompat
    /**
     * Keys are mixed: system channel ids in dynamic mode and for on-the-fly channels, key() values
     * in static mode, so lookups try both forms.
     */
    private val channelsByKey: MutableMap<String, NotificationChannelInfo>
    /**
     * Holds an Int version per channel id plus the dynamic-mode Boolean; clearAll wipes both.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("notification_channels", Context.MODE_PRIVATE)

    init {
        channelsByKey = mutableMapOf()
        notificationManager = NotificationManagerCompat.from(context)

        // In dynamic mode the map is rebuilt from the channels the system already has, so state
        // survives a restart; version is null because it is not recovered, while id and sound are
        // parsed back out of the system id.
        if (isUseDynamicChannels()) {
            notificationManager.notificationChannels.forEach { systemChannel ->
                val systemId = systemChannel.id
                val id = NotificationChannelInfo.extractIdFromSystemChannelId(systemChannel.id)
                // NotificationChannel.name is a CharSequence, cast here to String for ChannelData.
                val name = systemChannel.name as String
                val description = systemChannel.description
                val sound = NotificationChannelInfo.extractSoundFromSystemChannelId(systemChannel.id)
                channelsByKey[systemId] = ChannelData(id, name, null, description, sound)
            }
        } else {
            // Static mode keys each predefined channel by its key().
            channelsByKey.putAll(getWixNotificationChannels().map<NotificationChannelInfo, Pair<String, NotificationChannelInfo>>{ it.key() to it })
        }
    }

    /**
     * Does nothing once dynamic mode is on. Android keeps importance and sound of an existing
     * channel when it is re-created, so changed channels are deleted first in removeOldChannels
     * and then created fresh.
     */
    override fun createChannels() {
        if (!isUseDynamicChannels()) {
            logNotification("createChannels: creating channels")
            val uncreatedChannels = getUncreatedChannels()
            removeOldChannels(uncreatedChannels)
            uncreatedChannels.map { createSystemChannel(it) }.forEach {
                notificationManager.createNotificationChannel(it)
                logNotification("createChannels: created channel ${it.id}")
            }
        }
    }

    /**
     * Entries without an id, and repeats of an id, are skipped; all get sound "general". A missing
     * or empty name falls back to the id with underscores as spaces, e.g. "order_updates" becomes
     * "order updates".
     */
    override fun createChannelsDynamically(input: ReadableArray) {
        val channels: MutableList<ChannelData> = mutableListOf()
        var channelsCodeNames: MutableList<String> = mutableListOf()

        for (i in 0 until input.size()) {
            val map = input.getMap(i)
            val channelCodeName = map?.getString("id")

            if (channelCodeName != null && !channelsCodeNames.contains(channelCodeName)) {
                val name = map.getString("name")?.let { if (it.isNotEmpty()) it else convertIdToName(channelCodeName) } ?: convertIdToName(channelCodeName)
                channels.add(ChannelData(channelCodeName, name, null, map.getString("description"), "general"))
                channelsCodeNames.add(channelCodeName)
            }
        }

        if (channels.size == 0) {
            logNotification("createChannelsDynamically: input is empty")
            return
        }

        // Starts at default importance, but when dynamic mode is not yet on, it takes the
        // importance of a deleted system channel whose id contains
        // "notificationchannelid_general". For example, a user who lowered that channel to LOW
        // gets new channels at LOW. Only newly created channels use it.
        var channelsImportance = IMPORTANCE_DEFAULT

        // Deletes every system channel whose extracted id is not in the input, dropping map
        // entries under both the system id and the plain id.
        notificationManager.notificationChannels.map {
            it.id
        }.filter {
            !channelsCodeNames.contains(NotificationChannelInfo.extractIdFromSystemChannelId(it))
        }.forEach {
            if (!isUseDynamicChannels() && it.contains("notificationchannelid_general")) {
                channelsImportance = notificationManager.getNotificationChannel(it)?.importance!!
            }
            notificationManager.deleteNotificationChannel(it)

            logNotification("createChannelsDynamically: delete [sys] old channel $it")

            channelsByKey.remove(it)
            channelsByKey.remove(NotificationChannelInfo.extractIdFromSystemChannelId(it))
        }

        channels.forEach {
            // Matches on the id value, not the key, so every sound variant stored for that id is
            // updated.
            val filteredChannels = channelsByKey.filter{channel ->  channel.value.id == it.id }

            if (filteredChannels.isEmpty()) {
                val systemChannel = createSystemChannel(it, channelsImportance)
                notificationManager.createNotificationChannel(systemChannel)
                channelsByKey[it.systemChannelId] = it
            } else {
                // Re-creating an existing channel only updates its name and description;
                // importance and sound stay as the user set them.
                filteredChannels.forEach { channel ->
                    channel.value.name = it.name
                    channel.value.description = it.description
                    val systemChannel = createSystemChannel(channel.value)
                    notificationManager.createNotificationChannel(systemChannel)
                }
            }
        }

        // Set after the sync, so the next init reads channels back from the system.
        saveUseDynamicChannels()
    }

    /**
     * The plain-id key wins over the system id built from id, sound and a null version. When
     * neither is present, a channel is created and registered, e.g. "promo_offers" with sound
     * "chat" becomes "promo offers" plus the chat suffix in dynamic mode.
     */
    override fun getByIdAndSound(id: String, sound: String): NotificationChannelInfo? {
        val systemId = NotificationChannelInfo.getSystemChannelId(id, sound, null)

        if (channelsByKey[id] == null && channelsByKey[systemId] == null) {
            return createChannelOnTheFly(id, convertIdToName(id), sound)
        }

        return channelsByKey[id] ?: channelsByKey[systemId]!!
    }

    /**
     * Returns one entry per map key whose system channel still exists. "alert" needs importance
     * above DEFAULT and "sound" above LOW, and "userSetSound" is only added on API 30 and later.
     */
    override fun getChannelsDetailedPermission(): ReadableMap {
        val channelsDetailedPermission = WritableNativeMap()
        for (channel in channelsByKey.entries) {
            val systemChannel = notificationManager.getNotificationChannel(channel.value.systemChannelId)
            if (systemChannel != null) {
                val importance = systemChannel.importance
                val permission = WritableNativeMap()
                permission.putBoolean("isAllowed", importance > IMPORTANCE_NONE)
                permission.putBoolean("notificationCenter", importance > IMPORTANCE_NONE)
                permission.putBoolean("badge", importance > IMPORTANCE_NONE && systemChannel.canShowBadge())
                permission.putBoolean("alert", importance > IMPORTANCE_DEFAULT)
                permission.putBoolean("lockScreen", systemChannel.lockscreenVisibility != Notification.VISIBILITY_SECRET)
                permission.putBoolean("sound", importance > IMPORTANCE_LOW)
                permission.putBoolean("light", systemChannel.shouldShowLights())
                permission.putBoolean("vibration", systemChannel.shouldVibrate())
                permission.putBoolean("overrideDoNotDisturb", systemChannel.canBypassDnd())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permission.putBoolean("userSetSound", systemChannel.hasUserSetSound())
                }
                channelsDetailedPermission.putMap(channel.key, permission)
            }
        }
        logNotification("getChannelsDetailedPermission: channelsDetailedPermission $channelsDetailedPermission")
        return channelsDetailedPermission
    }

    /**
     * Tries the sound-specific system id first, then a version-based id with no sound; a channel
     * found under neither counts as not blocked.
     */
    override fun isChannelBlocked(channelId: String, sound: String?): Boolean {
        var systemId = NotificationChannelInfo.getSystemChannelId(channelId, sound, null)
        var systemChannel = notificationManager.getNotificationChannel(systemId)
        if (systemChannel != null) {
            return systemChannel.importance == IMPORTANCE_NONE
        }

        systemId = NotificationChannelInfo.getSystemChannelId(channelId, null, 80720);
        systemChannel = notificationManager.getNotificationChannel(systemId)
        return systemChannel != null && systemChannel.importance == IMPORTANCE_NONE
    }

    private fun convertIdToName(id: String): String {
        return id.replace("_", " ")
    }

    /**
     * Version is null, so no preference is written, and the channel is stored under its system id,
     * which getByIdAndSound checks next time.
     */
    private fun createChannelOnTheFly(id: String, name: String, sound: String?): NotificationChannelInfo {
        val channelData = ChannelData(id, name, null, null, sound)
        val channel = createSystemChannel(channelData)
        notificationManager.createNotificationChannel(channel)
        logNotification("createChannelOnTheFly: created channel ${channel.id}")
        channelsByKey[channelData.systemChannelId] = channelData
        return channelData
    }

    /**
     * Recording the version is a side effect of building the object and happens before the system
     * call that creates it.
     */
    private fun createSystemChannel(channel: NotificationChannelInfo, importance: Int = IMPORTANCE_DEFAULT): NotificationChannel {
        logNotification("createSystemChannel: $channel")

        val systemChannel = NotificationChannel(channel.systemChannelId, getChanelName(channel), importance)
        systemChannel.description = channel.description

        val soundUri = getSoundUri(context, channel.sound)
        // An empty Uri leaves the channel's system default sound in place.
        if (soundUri != Uri.EMPTY) {
            systemChannel.setSound(soundUri, AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build())
        }

        saveVersionForChannel(channel)
        return systemChannel
    }

    /**
     * Static mode uses the name as given; dynamic mode appends a localized type label for
     * "transaction" and "chat", and any other sound keeps the plain name.
     */
    private fun getChanelName(channel: NotificationChannelInfo): String {
        if (!isUseDynamicChannels()) {
            return channel.name
        }

        return when (channel.sound) {
            "transaction" ->  "${channel.name} ${context.getString(R.string.notification_channel_type_transaction)}"
            "chat" ->  "${channel.name} ${context.getString(R.string.notification_channel_type_chat)}"
            "general" ->  channel.name
            else -> channel.name
        }
    }

    /**
     * Empty preferences mean everything is new. Otherwise a channel is returned when it has no
     * version or its stored version, read as 0 when absent, differs; e.g. declared 3 with stored 2
     * is returned, and stored 3 is skipped.
     */
    private fun getUncreatedChannels(): List<NotificationChannelInfo> {
        if (prefs.all.isEmpty()) {
            return channelsByKey.values.toList()
        }

        val updatedChannels: MutableList<NotificationChannelInfo> = mutableListOf()
        channelsByKey.values.forEach { channel ->
            val currVersionFromPrefs = prefs.getInt(channel.id, 0)
            if (currVersionFromPrefs == 0) {
                logNotification("getUncreatedChannels: First time in new notification versions policy")
            } else {
                logNotification("getUncreatedChannels: found notification version $currVersionFromPrefs for channel:$channel")
            }

            if (channel.version == null || currVersionFromPrefs != channel.version) {
                updatedChannels.add(channel)
            }
        }
        return updatedChannels
    }

    private fun isUseDynamicChannels(): Boolean {
        return prefs.getBoolean("use_dynamic_channels", false)
    }

    private fun removeOldChannels(uncreatedChannels: List<NotificationChannelInfo>) {
        if (notificationManager.notificationChannels.isNotEmpty()) {

            val alreadyCreatedSystemChannelsIds = notificationManager.notificationChannels.map { it.id }
            logNotification("Removing old channels, already has ${alreadyCreatedSystemChannelsIds.joinToString("\n")}")

            val uncreatedChannelIds = uncreatedChannels.map { it.id }
            // Matches on the extracted id, so all sound or version variants of an uncreated
            // channel are removed before it is re-created.
            val systemChannelsIdsToDelete = alreadyCreatedSystemChannelsIds.filter { uncreatedChannelIds.contains(NotificationChannelInfo.extractIdFromSystemChannelId(it)) }

            logNotification("Removing old channels, new/updated channels are ${systemChannelsIdsToDelete.joinToString("\n")}")

            systemChannelsIdsToDelete.forEach {
                logNotification("Removing [sys] old channel $it")
                notificationManager.deleteNotificationChannel(it)
            }
        }
    }

    private fun saveVersionForChannel(channel: NotificationChannelInfo) {
        if (channel.version != null) {
            prefs.edit().putInt(channel.id, channel.version!!).apply()
        }
    }

    private fun saveUseDynamicChannels() {
        prefs.edit().putBoolean("use_dynamic_channels", true).apply()
    }

    /**
     * commit writes synchronously, which is why the lint check is suppressed; clearing the
     * preferences also drops the dynamic-mode flag.
     */
    @SuppressLint("ApplySharedPref")
    fun clearAll() {
        notificationManager.notificationChannels.forEach { channel ->
            notificationManager.deleteNotificationChannel(channel.id)
        }
        channelsByKey.clear()
        prefs.edit().clear().commit()
    }
}
