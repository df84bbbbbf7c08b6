/*
 * Room migrations that carry the database from schema version 3 to 11, one step at a time. Each
 * step only adds columns to the `media-thumbed-item` table, so existing rows are kept and get each
 * column's default. Room checks the migrated table against the entity, so each added column's type
 * and nullability must match what the entity declares.
 */
package wix.com.mediamanager.mediaitem.roomdb

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a non-null default to add a NOT NULL column to a table that already has
        // rows; here every older row becomes 'none'.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `uploadState` TEXT NOT NULL DEFAULT 'none'")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows created before this version read a duration of 0.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `videoDuration` INTEGER NOT NULL DEFAULT 0")
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Nullable with no real default, so older rows read null.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `compressedVideoPath` TEXT DEFAULT null")
    }
}

val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite's ALTER TABLE adds one column per statement, so two columns take two execSQL
        // calls.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `uploadUrl` TEXT DEFAULT null")
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `uploadToken` TEXT DEFAULT null")
    }
}

val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // sessionId and source default to empty strings for old rows, while a null batchMetaData
        // is read back as null by BatchMediaDataTypeConverter.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `sessionId` TEXT NOT NULL DEFAULT ''")
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `batchMetaData` TEXT  DEFAULT null")
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `source` TEXT NOT NULL DEFAULT ''")
    }
}

val MIGRATION_8_9 = object : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Nullable INTEGER, so older rows have no recorded quality.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `compressedVideoQuality` INTEGER DEFAULT null")
    }
}

val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Without a DEFAULT clause the column is nullable and existing rows get NULL.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `folderId` TEXT")
    }
}

val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Room stores a Boolean as INTEGER, so old rows read false here.
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `selectedAsRawFile` INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE `media-thumbed-item` ADD COLUMN `filename` TEXT")
    }
}
