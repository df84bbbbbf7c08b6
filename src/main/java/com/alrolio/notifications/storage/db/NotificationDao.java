/*
 * Data access contract for the notifications table: insert, count, delete and query by id, by
 * group key, or by subgroup and group key. The subgroup methods take subGroupKey before groupKey,
 * which is the order the delete statement's placeholders use.
 */
package com.alrolio.notifications.storage.db;

import com.alrolio.notifications.storage.models.WixNotificationPayload;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NotificationDao {
    long addNotification(@NotNull WixNotificationPayload notification);

    void clear();

    int count();

    int deleteNotification(@NotNull String notificationId);

    int deleteNotificationsGroup(@NotNull String groupKey);

    int deleteNotificationsSubGroup(@NotNull String subGroupKey, @NotNull String groupKey);

    /**
     * May return null when no row matches the id.
     */
    @Nullable
    WixNotificationPayload geNotificationById(@NotNull String notificationId);

    @NotNull
    List<WixNotificationPayload> getAllNotifications();

    @NotNull
    List<WixNotificationPayload> getNotificationsByGroup(@NotNull String groupKey);

    @NotNull
    List<WixNotificationPayload> getNotificationsBySubGroup(@NotNull String subGroupKey, @NotNull String groupKey);

    @NotNull
    List<String> getSubGroupsInGroup(@NotNull String groupKey);
}
