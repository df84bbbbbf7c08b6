/*
 * Room reusable statement that deletes notifications_db rows matching both a subgroup key and a
 * group key.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSubGroupStatement extends SharedSQLiteStatement {
    @Override
    @NonNull
    public final String createQuery() {
        // Bind subGroupKey at index 1 and groupKey at index 2; swapping them deletes the wrong
        // rows or none.
        return "delete from notifications_db where subGroupKey=? and groupKey=?";
    }

    public DeleteSubGroupStatement(RoomDatabase database) {
        super(database);
    }
}
