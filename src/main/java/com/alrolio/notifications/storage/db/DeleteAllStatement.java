/*
 * Room reusable statement that deletes every row of notifications_db; Room compiles the SQL from
 * createQuery and shares it across calls.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllStatement extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        return "delete from notifications_db";
    }

    public DeleteAllStatement(RoomDatabase database) {
        super(database);
    }
}
