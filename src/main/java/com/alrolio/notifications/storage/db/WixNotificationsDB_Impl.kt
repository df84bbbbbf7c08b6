/*
 * Backs the notifications database with one table, notifications_db, keyed by notificationId.
 * createOpenHelper gives SQLite a RoomOpenHelper whose delegate creates the table at schema
 * version 2. The delegate also checks on open that the table on disk still has the expected 21
 * columns, and passes create, open and destructive-migration events to registered callbacks. The
 * invalidation tracker watches that same table, clearAllTables empties it, and the DAO accessor
 * lazily builds one shared NotificationsDaoImpl over this database.
 */
package com.alrolio.notifications.storage.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class WixNotificationsDB_Impl : WixNotificationsDB() {
  @Volatile
  private var daoInstance: NotificationsDaoImpl? = null

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 2 passed to the delegate is the schema version the helper opens the file at.
    val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // Every column is NOT NULL, matching the non-null fields of the entity; the column names
        // and types here must stay identical to what onValidateSchema expects, or validation fails
        // on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications_db` (`notificationId` TEXT NOT NULL, `pingCorrelationId` TEXT NOT NULL, `groupKey` TEXT NOT NULL, `groupName` TEXT NOT NULL, `subGroupKey` TEXT NOT NULL, `subGroupTitle` TEXT NOT NULL, `style` TEXT NOT NULL, `senderId` TEXT NOT NULL, `contentTitle` TEXT NOT NULL, `contentText` TEXT NOT NULL, `contentTextMany` TEXT NOT NULL, `sound` TEXT NOT NULL, `icon` TEXT NOT NULL, `deeplink` TEXT NOT NULL, `groupDeeplink` TEXT NOT NULL, `subGroupDeeplink` TEXT NOT NULL, `data` TEXT NOT NULL, `sentTime` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `type` TEXT NOT NULL, `extraMetaData` TEXT NOT NULL, PRIMARY KEY(`notificationId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash that is also passed below as the expected hash to
        // RoomOpenHelper; if the stored and expected hashes differ, the helper refuses to open the
        // file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3fc328a9092c8deaf398e3c27e1487e')")
      }

      override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Drops only the data table; registered callbacks are then notified that the migration was
        // destructive.
        db.execSQL("DROP TABLE IF EXISTS `notifications_db`")
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_cb in _callbacks) {
            _cb.onDestructiveMigration(db)
          }
        }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_cb in _callbacks) {
            _cb.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback's
        // onOpen already sees a tracked database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_cb in _callbacks) {
            _cb.onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {}

      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Expected shape of notifications_db: 21 columns, all NOT NULL with no default;
        // notificationId alone has primary-key position 1, and every other column uses 0.
        val _columnsNotificationsDb: HashMap<String, TableInfo.Column> = HashMap(21)
        _columnsNotificationsDb.put("notificationId", TableInfo.Column("notificationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("pingCorrelationId", TableInfo.Column("pingCorrelationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("groupKey", TableInfo.Column("groupKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("groupName", TableInfo.Column("groupName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("subGroupKey", TableInfo.Column("subGroupKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("subGroupTitle", TableInfo.Column("subGroupTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("style", TableInfo.Column("style", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("contentTitle", TableInfo.Column("contentTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("contentText", TableInfo.Column("contentText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("contentTextMany", TableInfo.Column("contentTextMany", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("sound", TableInfo.Column("sound", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("deeplink", TableInfo.Column("deeplink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("groupDeeplink", TableInfo.Column("groupDeeplink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("subGroupDeeplink", TableInfo.Column("subGroupDeeplink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("data", TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("sentTime", TableInfo.Column("sentTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("channelId", TableInfo.Column("channelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationsDb.put("extraMetaData", TableInfo.Column("extraMetaData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationsDb: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesNotificationsDb: HashSet<TableInfo.Index> = HashSet(0)
        val _infoNotificationsDb: TableInfo = TableInfo("notifications_db", _columnsNotificationsDb, _foreignKeysNotificationsDb, _indicesNotificationsDb)
        // Reads the real table from the file; comparing the two TableInfo values checks columns,
        // foreign keys and indices together, and a mismatch returns a failed result whose message
        // shows both the expected and the found layout.
        val _existingNotificationsDb: TableInfo = TableInfo.read(db, "notifications_db")
        if (!_infoNotificationsDb.equals(_existingNotificationsDb)) {
          return RoomOpenHelper.ValidationResult(false, ("""
              |notifications_db(com.alrolio.notifications.storage.models.WixNotificationPayload).
              | Expected:
              |""".trimMargin() + _infoNotificationsDb) + """
              | Found:
              |""".trimMargin() + _existingNotificationsDb)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "b3fc328a9092c8deaf398e3c27e1487e", "1621339d6d8bf0fcaa328343ba147eab")
    // The SQLite file takes its name from the Room configuration, and its callback is the
    // RoomOpenHelper built above, so every create, upgrade and open goes through that delegate.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    // No shadow tables and no views, so change notifications are keyed only to notifications_db.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "notifications_db")
  }

  override fun clearAllTables() {
    // Rejects calls made from the main thread, because the delete, checkpoint and VACUUM below
    // block on disk work.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // The delete runs inside a transaction; endTransaction in the finally block commits it only
      // if setTransactionSuccessful was reached, and otherwise rolls it back.
      _db.execSQL("DELETE FROM `notifications_db`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // After the transaction, a full WAL checkpoint moves pages into the main file and VACUUM
      // then shrinks it; SQLite cannot VACUUM inside a transaction, so that step is skipped while
      // the caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  override fun getRequiredTypeConverters(): Map<Class<out Any?>, List<Class<out Any?>>> {
    val _typeConvertersMap: HashMap<Class<out Any?>, List<Class<out Any?>>> = HashMap()
    _typeConvertersMap.put(NotificationDao::class.java, emptyList())
    return _typeConvertersMap
  }

  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No auto-migrations are defined, so this list and the spec set below are both empty.
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  override fun wixNotificationsDAO(): NotificationDao {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // null check inside synchronized stops two threads that both saw null from creating two
    // instances.
    if (daoInstance != null) {
      return daoInstance!!
    } else {
      synchronized(this) {
        if (daoInstance == null) {
          daoInstance = NotificationsDaoImpl(this)
        }
        return daoInstance!!
      }
    }
  }
}
