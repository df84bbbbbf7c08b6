/*
 * Holds one channel's fields for NotificationChannelInfo; its key is the id, and toString
 * serialises the whole object to JSON through Gson.
 */
package com.alrolio.notifications.channels

import com.alrolio.utilities.JsonUtils

data class ChannelData(override val id: String, override var name: String, override val version: Int?, override var description: String?, override val sound: String?): NotificationChannelInfo {

    override fun key(): String {
        return id
    }

    override fun toString(): String {
        return JsonUtils.gson.toJson(this)
    }
}
