/*
 * Room reusable statement that deletes the notifications_db rows with the given notificationId.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteNotificationStatement extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        // Deletes zero rows, without failing, when no notification has that id.
        return "delete from notifications_db where notificationId=?";
    }

    public DeleteNotificationStatement(RoomDatabase database) {
        super(database);
    }
}
