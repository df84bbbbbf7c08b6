/*
 * Stores and loads MediaThumbedItem records in the SQLite table `media-thumbed-item` through Room,
 * with insert, update, delete by id, read-all and read-by-id operations. The constructor builds
 * three reusable statement holders tied to one RoomDatabase. The write methods run those
 * statements inside a transaction that commits only if no exception escapes. The read methods open
 * a cursor, resolve every column index by name once, and copy each row into a fresh
 * MediaThumbedItem. Writing and reading share one BatchMediaDataTypeConverter and one fixed
 * 26-column layout, with booleans stored as 0/1 integers and nullable values stored as SQL NULL.
 */
package wix.com.mediamanager.mediaitem.roomdb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import wix.com.mediamanager.mediaitem.models.MediaThumbedItem;

/**
 * Implements MediaThumbedItemDao on top of Room's runtime helpers. The column names, their bind
 * positions and the cursor reads below must all agree, so adding or renaming a column means
 * editing the insert SQL and its binder, the update SQL and its binder, and both read loops.
 */
public final class MediaThumbedItemDao_Impl implements MediaThumbedItemDao {
  /**
   * Database that every statement, cursor and transaction in this class runs against; the adapters
   * below are built with it and issue their statements through it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for a single item; Room reuses the compiled statement for each
   * call to insert.
   */
  private final EntityInsertionAdapter<MediaThumbedItem> __insertionAdapterOfMediaThumbedItem;

  /**
   * Builds and binds the UPDATE that locates its target row through the id passed as the last
   * placeholder.
   */
  private final EntityDeletionOrUpdateAdapter<MediaThumbedItem> __updateAdapterOfMediaThumbedItem;

  /**
   * Holder for the parameterized DELETE; each acquire must be paired with a release so the
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * One converter instance per DAO, used by both binders to write batch metadata and by both read
   * loops to rebuild it, so the stored string form must round-trip through its two methods.
   */
  private final BatchMediaDataTypeConverter __batchMediaDataTypeConverter = new BatchMediaDataTypeConverter();

  /**
   * Only creates the adapter objects; no SQL runs until one of the DAO methods is called.
   */
  public MediaThumbedItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaThumbedItem = new EntityInsertionAdapter<MediaThumbedItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception, which the
        // transaction in insert then rolls back. The order of the column list fixes the meaning of
        // each placeholder, so position 1 is duration, position 2 is id, and so on up to 26 for
        // editedUri.
        return "INSERT OR ABORT INTO `media-thumbed-item` (`duration`,`id`,`isVideo`,`dateAdded`,`albumName`,`videoDuration`,`mimeType`,`videoUrl`,`businessId`,`uploadState`,`sessionId`,`batchMetaData`,`source`,`compressedVideoPath`,`uploadUrl`,`uploadToken`,`compressedVideoQuality`,`folderId`,`selectedAsRawFile`,`filename`,`uri`,`ratio`,`width`,`height`,`orientation`,`editedUri`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaThumbedItem value) {
        if (value.getDuration() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDuration());
        }
        // The id is a primitive long, so it is always bound and is never NULL.
        stmt.bindLong(2, value.getId());
        final int _tmp;
        // The boolean is stored as an integer, with true as 1 and false as 0; the readers treat
        // any non-zero value as true.
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDateAdded());
        if (value.getAlbumName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlbumName());
        }
        stmt.bindLong(6, value.getVideoDuration());
        if (value.getMimeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMimeType());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoUrl());
        }
        if (value.getBusinessId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBusinessId());
        }
        if (value.getUploadState() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUploadState());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSessionId());
        }
        final String _tmp_1;
        // Batch metadata is turned into a string by the shared converter, and a null result from
        // the converter is stored as NULL.
        _tmp_1 = __batchMediaDataTypeConverter.batchMetaDataToString(value.getBatchMetaData());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSource());
        }
        if (value.getCompressedVideoPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCompressedVideoPath());
        }
        if (value.getUploadUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadUrl());
        }
        if (value.getUploadToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUploadToken());
        }
        // The quality is an Integer that may be null, so it is unboxed only in the else branch,
        // where bindLong needs a primitive.
        if (value.getCompressedVideoQuality() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCompressedVideoQuality());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFolderId());
        }
        final int _tmp_2;
        // Same 0/1 encoding as isVideo, for the raw-file flag.
        _tmp_2 = value.getSelectedAsRawFile() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        if (value.getFilename() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFilename());
        }
        if (value.getUri() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUri());
        }
        // The ratio is bound as a double and read back with getFloat, so the stored value must fit
        // in a float for a round trip.
        stmt.bindDouble(22, value.getRatio());
        stmt.bindLong(23, value.getWidth());
        stmt.bindLong(24, value.getHeight());
        stmt.bindLong(25, value.getOrientation());
        if (value.getEditedUri() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getEditedUri());
        }
      }
    };
    this.__updateAdapterOfMediaThumbedItem = new EntityDeletionOrUpdateAdapter<MediaThumbedItem>(__db) {
      @Override
      public String createQuery() {
        // The SET list also rewrites id, using placeholder 2, and the WHERE clause uses
        // placeholder 27. Both take the item's own id, so an update never moves a row to a
        // different id.
        return "UPDATE OR ABORT `media-thumbed-item` SET `duration` = ?,`id` = ?,`isVideo` = ?,`dateAdded` = ?,`albumName` = ?,`videoDuration` = ?,`mimeType` = ?,`videoUrl` = ?,`businessId` = ?,`uploadState` = ?,`sessionId` = ?,`batchMetaData` = ?,`source` = ?,`compressedVideoPath` = ?,`uploadUrl` = ?,`uploadToken` = ?,`compressedVideoQuality` = ?,`folderId` = ?,`selectedAsRawFile` = ?,`filename` = ?,`uri` = ?,`ratio` = ?,`width` = ?,`height` = ?,`orientation` = ?,`editedUri` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaThumbedItem value) {
        if (value.getDuration() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDuration());
        }
        stmt.bindLong(2, value.getId());
        final int _tmp;
        _tmp = value.isVideo() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getDateAdded());
        if (value.getAlbumName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAlbumName());
        }
        stmt.bindLong(6, value.getVideoDuration());
        if (value.getMimeType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMimeType());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoUrl());
        }
        if (value.getBusinessId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBusinessId());
        }
        if (value.getUploadState() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUploadState());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSessionId());
        }
        final String _tmp_1;
        _tmp_1 = __batchMediaDataTypeConverter.batchMetaDataToString(value.getBatchMetaData());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        if (value.getSource() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSource());
        }
        if (value.getCompressedVideoPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCompressedVideoPath());
        }
        if (value.getUploadUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUploadUrl());
        }
        if (value.getUploadToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUploadToken());
        }
        if (value.getCompressedVideoQuality() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCompressedVideoQuality());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFolderId());
        }
        final int _tmp_2;
        _tmp_2 = value.getSelectedAsRawFile() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        if (value.getFilename() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFilename());
        }
        if (value.getUri() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUri());
        }
        stmt.bindDouble(22, value.getRatio());
        stmt.bindLong(23, value.getWidth());
        stmt.bindLong(24, value.getHeight());
        stmt.bindLong(25, value.getOrientation());
        if (value.getEditedUri() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getEditedUri());
        }
        // The lookup key is the item's current id. If no row has it, the UPDATE changes nothing
        // and raises no error.
        stmt.bindLong(27, value.getId());
      }
    };
    // The SQL has a single placeholder, bound in delete before each execution.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `media-thumbed-item` WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MediaThumbedItem media) {
    // Room check that throws when this blocking call is made from inside a suspending transaction,
    // where it would not share that transaction's connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaThumbedItem.insert(media);
      // Marks the work as complete; the commit itself happens in endTransaction, which the finally
      // block always reaches.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MediaThumbedItem media) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMediaThumbedItem.handle(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // SQLite placeholders start at 1, and this statement has only the one used for id.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so deleting an id that is not present completes
      // silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in the finally block returns the statement to the holder, so a later delete can
      // reuse it even after a failure.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<MediaThumbedItem> getAll() {
    final String _sql = "SELECT * From `media-thumbed-item`";
    // Takes a pooled query object that has zero bind arguments; it is given back in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false and null means the cursor is not copied into memory first and the query cannot
    // be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop, so the loop reads by index.
      // getColumnIndexOrThrow throws if a name is missing from the result, so every one of the 26
      // names must exist in the table.
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfBatchMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "batchMetaData");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompressedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoPath");
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadUrl");
      final int _cursorIndexOfUploadToken = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadToken");
      final int _cursorIndexOfCompressedVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoQuality");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfSelectedAsRawFile = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedAsRawFile");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfEditedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "editedUri");
      // The capacity comes from the row count; an empty table yields an empty list, not null.
      final List<MediaThumbedItem> _result = new ArrayList<MediaThumbedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaThumbedItem _item;
        _item = new MediaThumbedItem();
        final String _tmpDuration;
        // getString returns null for a NULL column, so nullable string fields come back as null
        // rather than as empty text.
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        // Decodes the 0/1 integer written by the binders; any non-zero value counts as true.
        _tmpIsVideo = _tmp != 0;
        _item.setVideo(_tmpIsVideo);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        _item.setDateAdded(_tmpDateAdded);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final long _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        _item.setVideoDuration(_tmpVideoDuration);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setBusinessId(_cursor.getString(_cursorIndexOfBusinessId));
        _item.setUploadState(_cursor.getString(_cursorIndexOfUploadState));
        _item.setSessionId(_cursor.getString(_cursorIndexOfSessionId));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBatchMetaData);
        // The raw column value, which may be null, is handed to the converter, which decides what
        // object to rebuild from it.
        _item.setBatchMetaData(__batchMediaDataTypeConverter.stringToBatchMetaData(_tmp_1));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setCompressedVideoPath(_cursor.getString(_cursorIndexOfCompressedVideoPath));
        _item.setUploadUrl(_cursor.getString(_cursorIndexOfUploadUrl));
        _item.setUploadToken(_cursor.getString(_cursorIndexOfUploadToken));
        final Integer _tmpCompressedVideoQuality;
        // An explicit isNull check is needed here because getInt cannot return null. The check
        // keeps a stored NULL as a null Integer instead of turning it into a number.
        if (_cursor.isNull(_cursorIndexOfCompressedVideoQuality)) {
          _tmpCompressedVideoQuality = null;
        } else {
          _tmpCompressedVideoQuality = _cursor.getInt(_cursorIndexOfCompressedVideoQuality);
        }
        _item.setCompressedVideoQuality(_tmpCompressedVideoQuality);
        _item.setFolderId(_cursor.getString(_cursorIndexOfFolderId));
        final boolean _tmpSelectedAsRawFile;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSelectedAsRawFile);
        // Same non-zero-means-true decoding, applied to the raw-file flag.
        _tmpSelectedAsRawFile = _tmp_2 != 0;
        _item.setSelectedAsRawFile(_tmpSelectedAsRawFile);
        _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item.setUri(_cursor.getString(_cursorIndexOfUri));
        final float _tmpRatio;
        // Read as a float to match the item's setter, even though the binders wrote it as a
        // double.
        _tmpRatio = _cursor.getFloat(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        _item.setEditedUri(_cursor.getString(_cursorIndexOfEditedUri));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MediaThumbedItem> getById(final long id) {
    final String _sql = "Select * FROM `media-thumbed-item` WHERE id=?";
    // The pooled query is acquired with room for one bind argument, which is filled at placeholder
    // 1 with the requested id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The query runs only after the id is bound, because the cursor is produced from the statement
    // as it stands at this call.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These are the same by-name lookups as in getAll; a missing column throws before any row is
      // read.
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideo");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdded");
      final int _cursorIndexOfAlbumName = CursorUtil.getColumnIndexOrThrow(_cursor, "albumName");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfBusinessId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfBatchMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "batchMetaData");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfCompressedVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoPath");
      final int _cursorIndexOfUploadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadUrl");
      final int _cursorIndexOfUploadToken = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadToken");
      final int _cursorIndexOfCompressedVideoQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedVideoQuality");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folderId");
      final int _cursorIndexOfSelectedAsRawFile = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedAsRawFile");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "ratio");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfEditedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "editedUri");
      // The list is pre-sized from the cursor's row count, which is zero when no row matches.
      final List<MediaThumbedItem> _result = new ArrayList<MediaThumbedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaThumbedItem _item;
        _item = new MediaThumbedItem();
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp != 0;
        _item.setVideo(_tmpIsVideo);
        final long _tmpDateAdded;
        _tmpDateAdded = _cursor.getLong(_cursorIndexOfDateAdded);
        _item.setDateAdded(_tmpDateAdded);
        final String _tmpAlbumName;
        _tmpAlbumName = _cursor.getString(_cursorIndexOfAlbumName);
        _item.setAlbumName(_tmpAlbumName);
        final long _tmpVideoDuration;
        _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        _item.setVideoDuration(_tmpVideoDuration);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setBusinessId(_cursor.getString(_cursorIndexOfBusinessId));
        _item.setUploadState(_cursor.getString(_cursorIndexOfUploadState));
        _item.setSessionId(_cursor.getString(_cursorIndexOfSessionId));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBatchMetaData);
        // The batch metadata string is decoded with the shared converter, exactly as in getAll.
        _item.setBatchMetaData(__batchMediaDataTypeConverter.stringToBatchMetaData(_tmp_1));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setCompressedVideoPath(_cursor.getString(_cursorIndexOfCompressedVideoPath));
        _item.setUploadUrl(_cursor.getString(_cursorIndexOfUploadUrl));
        _item.setUploadToken(_cursor.getString(_cursorIndexOfUploadToken));
        final Integer _tmpCompressedVideoQuality;
        // NULL quality stays a null Integer here as well, instead of becoming zero through getInt.
        if (_cursor.isNull(_cursorIndexOfCompressedVideoQuality)) {
          _tmpCompressedVideoQuality = null;
        } else {
          _tmpCompressedVideoQuality = _cursor.getInt(_cursorIndexOfCompressedVideoQuality);
        }
        _item.setCompressedVideoQuality(_tmpCompressedVideoQuality);
        _item.setFolderId(_cursor.getString(_cursorIndexOfFolderId));
        final boolean _tmpSelectedAsRawFile;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSelectedAsRawFile);
        _tmpSelectedAsRawFile = _tmp_2 != 0;
        _item.setSelectedAsRawFile(_tmpSelectedAsRawFile);
        _item.setFilename(_cursor.getString(_cursorIndexOfFilename));
        _item.setUri(_cursor.getString(_cursorIndexOfUri));
        final float _tmpRatio;
        _tmpRatio = _cursor.getFloat(_cursorIndexOfRatio);
        _item.setRatio(_tmpRatio);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.setOrientation(_tmpOrientation);
        _item.setEditedUri(_cursor.getString(_cursorIndexOfEditedUri));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup as getAll: the cursor is closed and the query is returned to the pool on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }
}
