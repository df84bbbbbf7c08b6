/*
 * Room insertion adapter for notifications_db. createQuery supplies the 21-column INSERT, and bind
 * copies one payload's fields into its placeholders; Room runs bind once for each entity it
 * inserts. The column list, the placeholder count and the bind indices must therefore change
 * together whenever a field is added.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrolio.notifications.storage.models.WixNotificationPayload;

public final class NotificationInsertStatement extends EntityInsertionAdapter {
    @Override
    @NonNull
    public final String createQuery() {
        // OR ABORT makes a constraint conflict abort this statement and raise an error, leaving
        // the existing row unchanged.
        return "INSERT OR ABORT INTO `notifications_db` (`notificationId`,`pingCorrelationId`,`groupKey`,`groupName`,`subGroupKey`,`subGroupTitle`,`style`,`senderId`,`contentTitle`,`contentText`,`contentTextMany`,`sound`,`icon`,`deeplink`,`groupDeeplink`,`subGroupDeeplink`,`data`,`sentTime`,`channelId`,`type`,`extraMetaData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull Object entity) {
        // Indices are 1-based and follow the column order of the query: index 1 is notificationId
        // and index 21 is extraMetaData.
        WixNotificationPayload payload = (WixNotificationPayload) entity;
        statement.bindString(1, payload.getNotificationId());
        statement.bindString(2, payload.getPingCorrelationId());
        statement.bindString(3, payload.getGroupKey());
        statement.bindString(4, payload.getGroupName());
        statement.bindString(5, payload.getSubGroupKey());
        statement.bindString(6, payload.getSubGroupTitle());
        statement.bindString(7, payload.getStyle());
        statement.bindString(8, payload.getSenderId());
        statement.bindString(9, payload.getContentTitle());
        statement.bindString(10, payload.getContentText());
        statement.bindString(11, payload.getContentTextMany());
        statement.bindString(12, payload.getSound());
        statement.bindString(13, payload.getIcon());
        statement.bindString(14, payload.getDeeplink());
        statement.bindString(15, payload.getGroupDeeplink());
        statement.bindString(16, payload.getSubGroupDeeplink());
        statement.bindString(17, payload.getData());
        // sentTime is the only numeric column, so it alone uses bindLong.
        statement.bindLong(18, payload.getSentTime());
        statement.bindString(19, payload.getChannelId());
        statement.bindString(20, payload.getType());
        statement.bindString(21, payload.getExtraMetaData());
    }

    public NotificationInsertStatement(RoomDatabase database) {
        super(database);
    }
}
