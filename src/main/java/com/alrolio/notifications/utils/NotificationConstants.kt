/*
 * Shared notification values: the keys copied into extra metadata and the serialized empty JSON
 * object.
 */
package com.alrolio.notifications.utils

import com.google.gson.JsonObject
import com.alrolio.utilities.JsonUtils

val EXTRA_KEYS = arrayOf(
    "link",
    "activityType",
    "correlationId",
    "metaSiteId",
    "google.message_id")

val EMPTY_JSON: String = JsonUtils.gson.toJson(JsonObject())

private const val GOOGLE_SENT_TIME = "google.sent_time"
