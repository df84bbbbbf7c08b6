/*
 * Implements NotificationDao over the notifications_db table of WixNotificationsDB_Impl, turning
 * each DAO call into one SQL statement or query run on the caller's thread. clear and the three
 * delete methods reuse statement objects built once in the constructor: each call acquires its
 * statement, binds arguments, runs it inside a transaction that is marked successful only after
 * execution, and releases it. addNotification sends the payload through insertAdapter inside the
 * same kind of transaction. Reads take a pooled RoomSQLiteQuery, run it through DBUtil.query, turn
 * each row's 21 columns into a WixNotificationPayload (or read one string column), then close the
 * cursor and release the query. Every method opens a Sentry child span only when a parent span is
 * active, and first asserts it is not inside a suspending transaction.
 */
package com.alrolio.notifications.storage.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrolio.notifications.storage.models.WixNotificationPayload;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method blocks until its SQL finishes and returns a plain value, a payload, a list or
 * nothing; none returns an observable or asynchronous type, so callers choose the thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationsDaoImpl implements NotificationDao {
  // Shared by every method and handed to each statement object, so the transaction a write opens
  // on it encloses the statement that write runs.
  public final WixNotificationsDB_Impl database;

  // Used only by addNotification; this class never acquires or releases it, unlike the four
  // statement fields below.
  public final NotificationInsertStatement insertAdapter;

  // Acquired and released around each deleteNotification call; its first placeholder receives the
  // id argument.
  public final DeleteNotificationStatement deleteNotificationStatement;

  // Used by deleteNotificationsSubGroup, which binds two placeholders on it before execution.
  public final DeleteSubGroupStatement deleteSubGroupStatement;

  // Used by deleteNotificationsGroup, which binds groupKey to its only placeholder.
  public final DeleteGroupStatement deleteGroupStatement;

  // Used by clear, which binds nothing before executing it.
  public final DeleteAllStatement clearStatement;

  // Builds each statement object once against the same database, so all methods share one database
  // and the statements live as long as this DAO.
  public NotificationsDaoImpl(@NonNull final WixNotificationsDB_Impl database) {
    this.database = database;
    this.insertAdapter = new NotificationInsertStatement(database);
    this.deleteNotificationStatement = new DeleteNotificationStatement(database);
    this.deleteSubGroupStatement = new DeleteSubGroupStatement(database);
    this.deleteGroupStatement = new DeleteGroupStatement(database);
    this.clearStatement = new DeleteAllStatement(database);
  }

  // Returns exactly the long that insertAndReturnId yields for the payload; nothing is
  // post-processed here.
  @Override
  public long addNotification(final WixNotificationPayload notification) {
    // Tracing is optional: with no active Sentry span, _sentrySpan stays null and every later
    // setStatus and finish call is skipped, so the database work runs the same with or without
    // tracing.
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // Checked before the transaction opens, so a call from inside a suspending transaction fails
    // before any write or transaction change.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      final long _result = this.insertAdapter.insertAndReturnId(notification);
      // Must follow the insert and precede endTransaction: if insertAndReturnId throws, this line
      // and the OK status are skipped, and endTransaction in the finally rolls the insert back,
      // leaving the span finished with no status.
      this.database.setTransactionSuccessful();
      if (_sentrySpan != null) {
        _sentrySpan.setStatus(SpanStatus.OK);
      }
      return _result;
    } finally {
      // Runs on success and on failure, committing or rolling back, and only then closes the span
      // so its duration covers the commit. If endTransaction itself throws, that exception
      // replaces the return.
      this.database.endTransaction();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
    }
  }

  // Same transaction pattern as the delete methods, but with no arguments to bind and no value
  // returned.
  @Override
  public void clear() {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    this.database.assertNotSuspendingTransaction();
    // Acquired before the try so the outer finally can always hand it back, even when
    // beginTransaction or the execution throws.
    final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
    try {
      this.database.beginTransaction();
      try {
        // The affected-row count from executeUpdateDelete is dropped because clear returns
        // nothing; callers wanting the count must use count before or after.
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
        if (_sentrySpan != null) {
          _sentrySpan.setStatus(SpanStatus.OK);
        }
      } finally {
        this.database.endTransaction();
        if (_sentrySpan != null) {
          _sentrySpan.finish();
        }
      }
    } finally {
      this.clearStatement.release(_stmt);
    }
  }

  // Reads without an explicit transaction, so there is no setTransactionSuccessful step; the span
  // is finished without a status on success or failure.
  @Override
  public int count() {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // Counts every row of notifications_db, with no filter on group or subgroup.
    final String _sql = "select count(*) from notifications_db";
    // The 0 matches the SQL, which has no placeholders; the pooled query goes back to the pool in
    // the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, so the cursor is read directly and
    // must stay open until the value is taken.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _result;
      // count(*) without GROUP BY returns exactly one row, so the 0 branch only guards an empty
      // cursor; with three stored notifications the first column holds 3 and that is returned.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup order is cursor close, span finish, then query release, so the pooled query is
      // returned only after nothing reads from it.
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }

  // Returns the number of rows the statement changed, as reported by executeUpdateDelete; 0 means
  // nothing matched the id.
  @Override
  public int deleteNotification(final String id) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired and the id bound before the try, so binding happens outside the
    // transaction and only execution runs inside it.
    final SupportSQLiteStatement _stmt = this.deleteNotificationStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, id);
    try {
      this.database.beginTransaction();
      try {
        // The count is captured inside the try; it reaches the caller only after
        // setTransactionSuccessful and the finally's endTransaction complete.
        final int _result = _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
        if (_sentrySpan != null) {
          _sentrySpan.setStatus(SpanStatus.OK);
        }
        return _result;
      } finally {
        this.database.endTransaction();
        if (_sentrySpan != null) {
          _sentrySpan.finish();
        }
      }
    } finally {
      // Returns the statement for reuse by later deleteNotification calls, whether or not the
      // transaction committed.
      this.deleteNotificationStatement.release(_stmt);
    }
  }

  // Returns the row count of one execution of deleteGroupStatement with groupKey bound; for
  // example, 4 when four rows matched.
  @Override
  public int deleteNotificationsGroup(final String groupKey) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteGroupStatement.acquire();
    int _argIndex = 1;
    // groupKey fills the statement's only placeholder, at index 1; SQLite placeholders count from
    // 1, not 0.
    _stmt.bindString(_argIndex, groupKey);
    try {
      this.database.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        // Without this call before endTransaction, the transaction would roll back and the
        // returned count would describe changes that were not kept.
        this.database.setTransactionSuccessful();
        if (_sentrySpan != null) {
          _sentrySpan.setStatus(SpanStatus.OK);
        }
        return _result;
      } finally {
        this.database.endTransaction();
        if (_sentrySpan != null) {
          _sentrySpan.finish();
        }
      }
    } finally {
      this.deleteGroupStatement.release(_stmt);
    }
  }

  // Binds subGroupKey first and groupKey second. The placeholder order in the statement's SQL must
  // match this order.
  @Override
  public int deleteNotificationsSubGroup(final String subGroupKey, final String groupKey) {
    // Same span, assertion, transaction and release sequence as deleteNotificationsGroup,
    // differing only in the two bound arguments.
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteSubGroupStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, subGroupKey);
    _argIndex = 2;
    _stmt.bindString(_argIndex, groupKey);
    try {
      this.database.beginTransaction();
      try {
        // Returns how many rows executeUpdateDelete changed with both keys bound; 0 when no row
        // carries that pair.
        final int _result = _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
        if (_sentrySpan != null) {
          _sentrySpan.setStatus(SpanStatus.OK);
        }
        return _result;
      } finally {
        this.database.endTransaction();
        if (_sentrySpan != null) {
          _sentrySpan.finish();
        }
      }
    } finally {
      // Released in the outer finally so the shared statement is returned even if the transaction
      // throws.
      this.deleteSubGroupStatement.release(_stmt);
    }
  }

  // Returns the first row matching id as a WixNotificationPayload, or null when no row matches; a
  // missing column makes it throw instead.
  @Override
  public WixNotificationPayload geNotificationById(final String id) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // limit 1 stops at one row; if several rows shared a notificationId, the SQL does not say
    // which one is returned.
    final String _sql = "select * from notifications_db where notificationId=? limit 1";
    // Sized for the one placeholder in the SQL; id is bound to index 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      // Column indexes are looked up once, by name, before any row is read; getColumnIndexOrThrow
      // throws if the cursor lacks a column, which happens even when no row matches, so the table
      // and this mapping must stay in step.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      final WixNotificationPayload _result;
      // moveToFirst is false on an empty cursor, which selects the null branch rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpPingCorrelationId;
        _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        final String _tmpGroupKey;
        _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpSubGroupKey;
        _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        final String _tmpSubGroupTitle;
        _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpSenderId;
        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        final String _tmpContentTitle;
        _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        final String _tmpContentText;
        _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        final String _tmpContentTextMany;
        _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        final String _tmpSound;
        _tmpSound = _cursor.getString(_cursorIndexOfSound);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDeeplink;
        _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        final String _tmpGroupDeeplink;
        _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        final String _tmpSubGroupDeeplink;
        _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final long _tmpSentTime;
        // sentTime is the one column read as a long; every other field is read with getString.
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpExtraMetaData;
        _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        // The constructor arguments are positional. Their order must match the WixNotificationPayload
        // constructor exactly, because many neighbouring parameters are Strings and a swap would
        // still compile.
        _result = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in the finally keeps both from leaking when
      // mapping throws, for example on a missing column.
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }

  // Returns every stored notification mapped to a payload, oldest sentTime first, as a new list
  // the caller can modify.
  @Override
  public List<WixNotificationPayload> getAllNotifications() {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // Rows are ordered by ascending sentTime; rows with equal sentTime come back in whatever order
    // SQLite returns.
    final String _sql = "select * from notifications_db order by sentTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      // Presized to the cursor's row count; with no rows the list is empty, never null.
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row exactly once,
      // starting with the first.
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpPingCorrelationId;
        _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        final String _tmpGroupKey;
        _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpSubGroupKey;
        _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        final String _tmpSubGroupTitle;
        _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpSenderId;
        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        final String _tmpContentTitle;
        _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        final String _tmpContentText;
        _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        final String _tmpContentTextMany;
        _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        final String _tmpSound;
        _tmpSound = _cursor.getString(_cursorIndexOfSound);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDeeplink;
        _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        final String _tmpGroupDeeplink;
        _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        final String _tmpSubGroupDeeplink;
        _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpExtraMetaData;
        _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        // Same positional constructor order as in geNotificationById; any change to the payload's
        // constructor must be mirrored in all four mapping sites.
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }

  // Returns all payloads whose groupKey equals the argument, across every subgroup; an unmatched
  // key gives an empty list.
  @Override
  public List<WixNotificationPayload> getNotificationsByGroup(final String groupKey) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // No ORDER BY here, unlike getAllNotifications and getNotificationsBySubGroup, so the list
    // follows SQLite's row order and callers cannot rely on time order.
    final String _sql = "select * from notifications_db where groupKey=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupKey);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      // Capacity comes from the matched row count, so a group with 5 rows yields a list of exactly
      // 5 payloads.
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpPingCorrelationId;
        _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        final String _tmpGroupKey;
        _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpSubGroupKey;
        _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        final String _tmpSubGroupTitle;
        _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpSenderId;
        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        final String _tmpContentTitle;
        _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        final String _tmpContentText;
        _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        final String _tmpContentTextMany;
        _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        final String _tmpSound;
        _tmpSound = _cursor.getString(_cursorIndexOfSound);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDeeplink;
        _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        final String _tmpGroupDeeplink;
        _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        final String _tmpSubGroupDeeplink;
        _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpExtraMetaData;
        _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }

  // Returns payloads matching both keys, oldest first; for example subGroupKey s1 with groupKey g1
  // excludes s1 rows filed under g2.
  @Override
  public List<WixNotificationPayload> getNotificationsBySubGroup(final String subGroupKey,
      final String groupKey) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // Parameters come in the column order of the SQL: subGroupKey, then groupKey.
    final String _sql = "select * from notifications_db where subGroupKey=? and groupKey=? order by sentTime asc";
    // Sized for the two placeholders, which are filled at indexes 1 and 2 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subGroupKey);
    _argIndex = 2;
    _statement.bindString(_argIndex, groupKey);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      // Like the other list readers, an empty match gives an empty list rather than null.
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        final String _tmpPingCorrelationId;
        _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        final String _tmpGroupKey;
        _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpSubGroupKey;
        _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        final String _tmpSubGroupTitle;
        _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpSenderId;
        _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        final String _tmpContentTitle;
        _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        final String _tmpContentText;
        _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        final String _tmpContentTextMany;
        _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        final String _tmpSound;
        _tmpSound = _cursor.getString(_cursorIndexOfSound);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final String _tmpDeeplink;
        _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        final String _tmpGroupDeeplink;
        _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        final String _tmpSubGroupDeeplink;
        _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpExtraMetaData;
        _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }

  // Returns each subGroupKey found under groupKey once, as a new list; an unknown groupKey gives
  // an empty list.
  @Override
  public List<String> getSubGroupsInGroup(final String groupKey) {
    final ISpan _parentSpan = Sentry.getSpan();
    final ISpan _sentrySpan = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao") : null;
    // distinct collapses repeats: rows in the group with subGroupKey a, a and b give two entries,
    // a and b, and since there is no ORDER BY their order is not fixed.
    final String _sql = "select distinct subGroupKey from notifications_db where groupKey=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupKey);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      // No column lookup is needed because the query selects a single column.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Index 0 is subGroupKey, the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (_sentrySpan != null) {
        _sentrySpan.finish();
      }
      _statement.release();
    }
  }
}
