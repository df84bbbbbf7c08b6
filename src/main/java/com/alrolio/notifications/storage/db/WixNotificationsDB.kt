/*
 * Room database with the single entity WixNotificationPayload at schema version 2, exposing
 * NotificationDao. create builds a new instance on every call, so callers should keep the one they
 * get. WixNotificationManager builds it once, lazily.
 */
package com.alrolio.notifications.storage.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.alrolio.notifications.storage.models.WixNotificationPayload

/**
 * The notifications database (table notifications_db); Room builds WixNotificationsDB_Impl for it.
 */
@Database(entities = [WixNotificationPayload::class], version = 2, exportSchema = false)
abstract class WixNotificationsDB : RoomDatabase() {

    abstract fun wixNotificationsDAO(): NotificationDao

    companion object {
        /**
         * File name of the database in the app's database directory. A different name would start
         * from an empty store.
         */
        private const val DB_NAME = "wix_notifications.db"

        /**
         * A schema change drops the stored notifications instead of failing to open.
         */
        fun create(context: Context): WixNotificationsDB =
            Room.databaseBuilder(context.applicationContext, WixNotificationsDB::class.java, DB_NAME)
                .fallbackToDestructiveMigration()
                .build()
    }
}
