/*
 * Notification storage operations written in the Kotlin suspend-function calling convention. Each
 * takes a Continuation as its last parameter and returns either the result or the
 * coroutine-suspended marker; a suspended result is delivered later through the continuation.
 * Queries address notifications by id, by group key, or by group and subgroup keys, and the cancel
 * and open operations return lists of payloads.
 */
package com.alrolio.notifications.storage.actions;

import com.alrolio.notifications.storage.models.WixNotificationPayload;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NotificationActions {
    @Nullable
    Object clear(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getAllNotifications(@NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object getNotificationById(@NotNull String notificationId, @NotNull Continuation<? super WixNotificationPayload> continuation);

    /**
     * Here groupKey comes before subGroupKey, the reverse of the DAO's subgroup methods, so
     * adapters must swap the order.
     */
    @Nullable
    Object getNotificationsBySubGroup(@NotNull String groupKey, @NotNull String subGroupKey, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object getNotificationsGroup(@NotNull String groupKey, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    /**
     * A Set holds each subgroup key once, even if the underlying list repeats it.
     */
    @Nullable
    Object getSubGroupsInGroup(@NotNull String groupKey, @NotNull Continuation<? super Set<String>> continuation);

    @Nullable
    Object onNewNotificationReceived(@NotNull WixNotificationPayload notification, @NotNull Continuation<? super Long> continuation);

    @Nullable
    Object onNotificationCanceled(@NotNull String notificationId, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object onNotificationGroupCanceled(@NotNull String groupKey, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object onNotificationOpened(@NotNull String notificationId, boolean shouldCancel, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object onNotificationSubGroupCanceled(@NotNull String groupKey, @NotNull String subGroupKey, @NotNull Continuation<? super List<WixNotificationPayload>> continuation);

    @Nullable
    Object receivedNotificationsCount(@NotNull Continuation<? super Integer> continuation);
}
