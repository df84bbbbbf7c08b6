/*
 * Any notification model that exposes its data as a non-null, string-keyed map.
 */
package com.alrolio.notifications.models;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface NotificationModel {
    @NotNull
    Map<String, Object> getDataMap();
}
