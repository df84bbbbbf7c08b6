package wix.com.mediamanager.newupload

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * The MediaStore files table as the gallery queries it: rows the test inserts, the SQL selection,
 * sort columns, limit and offset of the query arguments, single-item URIs, types and file reads.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, width INTEGER, " +
                "height INTEGER, _size INTEGER, duration INTEGER, media_type INTEGER, mime_type TEXT, " +
                "bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER)"
        )
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert("files", null, values))

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        val sort = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS)?.joinToString { column ->
            column + if (args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING) " DESC" else ""
        }
        val limit = if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            "${args.getInt(ContentResolver.QUERY_ARG_OFFSET)},${args.getInt(ContentResolver.QUERY_ARG_LIMIT)}"
        } else null
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort, limit)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        select(uri, projection, selection, selectionArgs, sortOrder, null)

    private fun select(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sort: String?, limit: String?): Cursor {
        // No thumbnails are made: a thumbnail query (Glide asks one for small images) finds none.
        if (uri.pathSegments.contains("thumbnails")) return MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns.DATA))
        var where = selection
        var whereArgs = selectionArgs?.map { it }?.toTypedArray()
        if (uri.lastPathSegment != "file") {
            where = "_id = ?" + (where?.let { " AND ($it)" } ?: "")
            whereArgs = arrayOf(uri.lastPathSegment!!) + (whereArgs ?: emptyArray())
        }
        return db.query("files", projection?.map { it }?.toTypedArray(), where, whereArgs, null, null, sort, limit)
    }

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null).use { it.moveToFirst(); it.getString(0) }
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun shutdown() = db.close()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
