/*
 * Room reusable statement that deletes the notifications_db rows whose groupKey equals the single
 * bound argument.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteGroupStatement extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        // An unbound parameter is NULL and matches no row.
        return "delete from notifications_db where groupKey=?";
    }

    public DeleteGroupStatement(RoomDatabase database) {
        super(database);
    }
}
