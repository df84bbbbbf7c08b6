/*
 * Declares the operations for creating, looking up and checking notification channels.
 * NOOPChannelsManager is a lazily created implementation that creates nothing and returns an empty
 * NOOPNotificationChannel for any id and sound. It also reports no permission map and never treats
 * a channel as blocked.
 */
package com.alrolio.notifications.channels

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.alrolio.notifications.channels.NotificationChannelInfo.Companion.NOOPNotificationChannel

interface ChannelsManager {
    fun createChannels()
    fun createChannelsDynamically(channelsJsonArray: ReadableArray)
    fun getByIdAndSound(channelId: String, sound: String): NotificationChannelInfo?
    fun getChannelsDetailedPermission(): ReadableMap?
    fun isChannelBlocked(channelId: String, sound: String?): Boolean

    companion object {
        val NOOPChannelsManager: ChannelsManager by lazy {
            object : ChannelsManager {
                override fun createChannels() {
                    // noop
                }

                override fun createChannelsDynamically(input: ReadableArray) {
                    // noop
                }

                override fun getByIdAndSound(id: String, sound: String): NotificationChannelInfo? =
                    NOOPNotificationChannel()

                override fun getChannelsDetailedPermission(): ReadableMap? = null

                override fun isChannelBlocked(channelId: String, sound: String?): Boolean = false
            }
        }
    }
}
