/*
 * Describes a notification channel and builds its system channel id, with companion helpers that
 * parse such ids back.
 */
package com.alrolio.notifications.channels

interface NotificationChannelInfo {
    fun key(): String = id
    val id: String
    var name: String
    val version: Int?
    var description: String?
    val sound: String?

    val systemChannelId: String
        get() = NotificationChannelInfo.getSystemChannelId(id, sound, version)

    companion object {
        // For example, id "orders" with version 3 gives "orders_3", while no version and sound
        // "ding" gives "orders_ding".
        fun getSystemChannelId(id: String, sound: String?, version: Int?) =
            if (version != null)
                "${id}_$version"
            else
                "${id}_$sound"

        // Every occurrence of the fixed suffix "_80720" is removed when present; otherwise the
        // last underscore-separated segment is dropped, so "my_orders_ding" gives "my_orders".
        fun extractIdFromSystemChannelId(systemChannelId: String) =
            if (systemChannelId.indexOf("_80720") > -1)
                systemChannelId.replace("_80720", "")
            else
                systemChannelId.split("_").let { it.subList(fromIndex = 0, toIndex = it.size - 1).joinToString("_") }

        fun extractSoundFromSystemChannelId(systemChannelId: String) =
            systemChannelId.split("_").last()

        data class NOOPNotificationChannel(override val id: String = "",
                                           override var name: String = "",
                                           override val version: Int? = 0,
                                           override var description: String? = "",
                                           override val sound: String? = "") : NotificationChannelInfo
    }
}
