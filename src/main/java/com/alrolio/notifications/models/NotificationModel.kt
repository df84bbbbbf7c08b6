package com.alrolio.notifications.models

/**
 * Exposes a notification's data as a key-value map (the extras of its click intent).
 */
interface NotificationModel {
    val dataMap: Map<String?, Any?>
}
