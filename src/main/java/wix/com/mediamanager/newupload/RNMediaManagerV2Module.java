/*
 * Exposes the device's media store, the system file picker, an in-app camera screen, photo and
 * video compression and a photo editor to JavaScript as promise-based React Native methods.
 * Gallery reads go through buildSelectQuery, which writes a MediaStore selection for the requested
 * media type. getPhotos then returns pages of items and getAlbums returns per-bucket counts, with
 * convertItem and getPhotoBy turning rows into maps of uri, width, height, size, name and
 * duration. selectFiles and launchCamera start another activity and park their promise in
 * currentPromise, which onActivityResult settles, so only one of them can be pending at a time.
 * compressPhoto does its work on the calling thread, while compressVideo submits a transcoding job
 * whose future is kept in videoCompressions under the upload id so compressionCancel can stop it.
 */
package wix.com.mediamanager.newupload;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.facebook.imagepipeline.cache.q;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.source.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

import wix.com.mediamanager.newupload.camera.CameraActivity;
import wix.com.mediamanager.util.PhotoEditorLicense;

/**
 * Registers itself with the React context as an activity event listener in the constructor, so
 * picker and camera results reach onActivityResult; finalize removes that registration again.
 */
public class RNMediaManagerV2Module extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Module name that JavaScript uses to reach these methods, returned by getName.
     */
    public static final String NAME = "RNMediaManagerV2";
    /**
     * Media type strings that buildSelectQuery accepts; any other value, including null, is
     * rejected there and stops the calling query.
     */
    private static final String MEDIA_TYPE_ALL = "All";
    private static final String MEDIA_TYPE_PHOTOS = "Photos";
    private static final String MEDIA_TYPE_VIDEOS = "Videos";
    /**
     * Title of the synthetic all-items album, also given to any bucket whose display name is null.
     */
    private static final String ALBUM_TITLE_ALL_MEDIAS = "All";
    /**
     * Sentinel album id: getAlbums assigns it to the synthetic album that sums every bucket, and
     * getPhotos drops the bucket filter when it receives it.
     */
    private static final String ALL_ALBUM_ID = "__ALBUM_ALL_ID__";
    /**
     * Request codes that let onActivityResult tell a file-picker result from a camera result;
     * results with any other code are ignored there.
     */
    private static final int RC_SELECT_FILES = 10491;
    private static final int RC_CAMERA = 10492;
    /**
     * Columns getAlbums reads from each row: the row id becomes a preview candidate, the bucket id
     * groups rows into albums and the bucket name gives the album title.
     */
    private static final String[] ALBUM_FIELDS = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID
    };
    /**
     * Default picker MIME list, used when no filter is given or none is recognised; it is the
     * document types plus the image, video and audio wildcards.
     */
    private static final String[] SELECT_FILES_MIME_TYPES = new String[]{
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/*",
            "application/pdf",
            "application/rtf",
            "image/*", "video/*",
            "audio/*"
    };

    /**
     * Types added to the picker list when the caller asks for the documents filter family.
     */
    private static final String[] DOCUMENT_MIME_TYPES = new String[]{
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/*",
            "application/pdf",
            "application/rtf"
    };
    /**
     * Newest-first ordering for the pre-API-30 query path, where getPhotos appends LIMIT and
     * OFFSET to this string.
     */
    private static final String GET_PHOTOS_ORDERING = MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " +
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
    /**
     * Projection for item queries; convertItem reads these same five columns by name, so a column
     * removed here breaks item conversion.
     */
    private static final String[] ITEM_FIELDS = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.Media.DURATION,
    };

    /**
     * Futures of submitted video compressions keyed by the id passed to compressVideo;
     * compressionCancel looks them up here to interrupt a job.
     */
    private final Map<String, Future<Void>> videoCompressions = new HashMap<>();

    /**
     * Resolves the column indexes by name on every call, which suits single-row lookups such as
     * getPhotoBy; getPhotos resolves them once per query and calls the indexed overload for each
     * row.
     */
    private static WritableMap convertItem(Cursor cursor) {
        return convertItem(
                cursor,
                cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA),
                cursor.getColumnIndex(MediaStore.Images.Media.WIDTH),
                cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT),
                cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE),
                cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
        );
    }

    /**
     * Builds the JavaScript item map from the cursor's current row; DATA holds a filesystem path,
     * which is turned into a file URI, and the last element of that path becomes the name.
     */
    private static WritableMap convertItem(@NonNull Cursor cursor,
                                           int dataIndex,
                                           int widthIndex,
                                           int heightIndex,
                                           int sizeIndex,
                                           int durationIndex) {
        String path = cursor.getString(dataIndex);
        path = UploadFileUtils.toFileUri(path);
        WritableMap buffer = new WritableNativeMap();
        buffer.putString("uri", path);
        buffer.putInt("width", cursor.getInt(widthIndex));
        buffer.putInt("height", cursor.getInt(heightIndex));
        buffer.putInt("size", cursor.getInt(sizeIndex));
        buffer.putString("name", new File(path).getName());
        // MediaStore durations are in milliseconds and are cut to whole seconds by integer
        // division, so 2500 becomes 2.
        buffer.putInt("duration", cursor.getInt(durationIndex) / 1000);
        return buffer;
    }

    /**
     * Required by ActivityEventListener; new intents are not used by this module.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Running tally for one album while getAlbums scans rows: count and previewItemId change as
     * rows arrive, while id and title are fixed when the album is created.
     */
    public static final class AlbumInfo {
        public final String id;
        public final String title;
        public int count;
        public String previewItemId;

        public AlbumInfo(int count, String id, String title, String previewItemId) {
            this.id = id;
            this.title = title;
            this.count = count;
            this.previewItemId = previewItemId;
        }

        @Override
        public String toString() {
            return "AlbumInfo{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", count=" + count +
                    ", previewItemId='" + previewItemId + '\'' +
                    '}';
        }
    }

    /**
     * Promise of the picker or camera launch that is awaiting onActivityResult; while it is
     * non-null a UI operation is in flight and new launches are rejected.
     */
    private Promise currentPromise;

    public RNMediaManagerV2Module(ReactApplicationContext reactContext) {
        super(reactContext);
        // This registration is what routes startActivityForResult results back into
        // onActivityResult.
        reactContext.addActivityEventListener(this);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void finalize() throws Throwable {
        // Removes the listener added in the constructor when the module is collected.
        getReactApplicationContext().removeActivityEventListener(this);
        super.finalize();
    }

    /**
     * Looks up one MediaStore file row where the given column equals val, bound as a selection
     * argument rather than concatenated, and converts the first match. It throws
     * NullPointerException when the provider returns no cursor and IllegalStateException when no
     * row matches; convertAlbum and the editor callback rely on these throws to fail their whole
     * request.
     */
    private WritableMap getPhotoBy(String key, String val) {
        ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                ITEM_FIELDS,
                key + "= ?",
                new String[]{val},
                null);
        if (cursor == null) {
            throw new NullPointerException("getPhotoBy cursor is null");
        }
        try {
            if (cursor.moveToFirst()) {
                return convertItem(cursor);
            }
        } finally {
            // The cursor is closed before either the return above or the not-found throw below.
            cursor.close();
        }
        throw new IllegalStateException("getPhotoBy, photo not found");
    }

    private String[] getMimeTypesFromFilters(@Nullable ReadableMap params) {
        if (params == null || !params.hasKey("mediaTypeFilters") || params.isNull("mediaTypeFilters")) {
            return SELECT_FILES_MIME_TYPES;
        }
        ReadableArray filters = params.getArray("mediaTypeFilters");
        if (filters == null || filters.size() == 0) {
            return SELECT_FILES_MIME_TYPES;
        }
        boolean hasImages = false;
        boolean hasDocuments = false;
        boolean hasVideos = false;
        boolean hasAudio = false;
        for (int i = 0; i < filters.size(); i++) {
            String filter = filters.getString(i);
            if (filter == null) {
                continue;
            }
            switch (filter.toUpperCase()) {
                case "IMAGES":
                    hasImages = true;
                    break;
                case "DOCUMENTS":
                    hasDocuments = true;
                    break;
                case "VIDEOS":
                    hasVideos = true;
                    break;
                case "AUDIO":
                case "MUSIC":
                    hasAudio = true;
                    break;
                default:
            }
        }
        List<String> result = new ArrayList<>();
        // Output order is documents, then images, videos and audio, whatever the order of the
        // request; repeated names add nothing because only flags are kept.
        if (hasDocuments) {
            for (String docMime : DOCUMENT_MIME_TYPES) {
                result.add(docMime);
            }
        }
        if (hasImages) {
            result.add("image/*");
        }
        if (hasVideos) {
            result.add("video/*");
        }
        if (hasAudio) {
            result.add("audio/*");
        }
        return result.isEmpty() ? SELECT_FILES_MIME_TYPES : result.toArray(new String[0]);
    }

    /**
     * Counts distinct recognised filter families with the same parsing as getMimeTypesFromFilters;
     * selectFiles uses it to tell a genuine single-family request from the fallback list. For
     * ["videos", "VIDEOS"] it returns 1, for ["foo"] it returns 0, and for ["documents", "audio"]
     * it returns 2.
     */
    private int getRequestedFilterFamiliesCount(@Nullable ReadableMap params) {
        if (params == null || !params.hasKey("mediaTypeFilters") || params.isNull("mediaTypeFilters")) {
            return 0;
        }
        ReadableArray filters = params.getArray("mediaTypeFilters");
        if (filters == null || filters.size() == 0) {
            return 0;
        }
        boolean hasImages = false;
        boolean hasDocuments = false;
        boolean hasVideos = false;
        boolean hasAudio = false;
        for (int i = 0; i < filters.size(); i++) {
            String filter = filters.getString(i);
            if (filter == null) {
                continue;
            }
            switch (filter.toUpperCase()) {
                case "IMAGES":
                    hasImages = true;
                    break;
                case "DOCUMENTS":
                    hasDocuments = true;
                    break;
                case "VIDEOS":
                    hasVideos = true;
                    break;
                case "AUDIO":
                case "MUSIC":
                    hasAudio = true;
                    break;
                default:
            }
        }
        int count = 0;
        if (hasImages) {
            count += 1;
        }
        if (hasVideos) {
            count += 1;
        }
        if (hasAudio) {
            count += 1;
        }
        if (hasDocuments) {
            count += 1;
        }
        return count;
    }

    /**
     * Keeps access to a picked document across app restarts, asking only for the read and write
     * grants that the picker actually set on the result intent.
     */
    private void takePersistablePermission(@Nullable Uri uri, @Nullable Intent data) {
        if (uri == null || data == null) {
            return;
        }
        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Failures, such as a provider that gave no persistable grant, are ignored so the
        // selection is still returned.
        try {
            getReactApplicationContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
        } catch (Exception ignored) {
        }
    }

    /**
     * Describes one picked URI: the display name and size come from the provider's openable
     * columns, and only when a name was found are width, height and duration probed from the
     * content itself.
     */
    private WritableMap selectedUriToJs(@NonNull Uri uri,
                                        @NonNull ContentResolver contentResolver) {
        WritableMap buffer = Arguments.createMap();
        buffer.putString("uri", uri.toString());
        String name = null;
        Cursor cursor = contentResolver.query(uri, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex;
                    dataIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (!cursor.isNull(dataIndex)) {
                        name = cursor.getString(dataIndex);
                        buffer.putString("name", name);
                    }
                    dataIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (!cursor.isNull(dataIndex)) {
                        buffer.putInt("size", cursor.getInt(dataIndex));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Values start from CompressionOptions.DEFAULT and are replaced only when the content type
        // is video or image and probing succeeds; any probing error keeps the defaults.
        if (name != null) {
            UploadFileUtils.CompressionOptions compressionOptions = UploadFileUtils.CompressionOptions.DEFAULT;

            Context context = getCurrentActivity();
            String contentType = context.getContentResolver().getType(uri);
            if (contentType != null && contentType.startsWith("video/")) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // Reads container metadata; a missing or empty width, height or duration
                    // becomes 0, and the duration is converted from milliseconds to whole seconds.
                    retriever.setDataSource(context, uri);
                    String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    int videoWidth = strWidth != null && !strWidth.isEmpty() ? Integer.parseInt(strWidth) : 0;
                    String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    int videoHeight = strHeight != null && !strHeight.isEmpty() ? Integer.parseInt(strHeight) : 0;
                    String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int durationMs = strDuration != null && !strDuration.isEmpty() ? Integer.parseInt(strDuration) : 0;
                    compressionOptions = new UploadFileUtils.CompressionOptions(videoWidth, videoHeight, durationMs / 1000);
                } catch (Exception ignored) {
                }
            } else if (contentType != null && contentType.startsWith("image/")) {
                try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    Rect r = new Rect();
                    // A bounds-only decode reads the image header and fills outWidth and outHeight
                    // without allocating pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, r, o);
                    compressionOptions = new UploadFileUtils.CompressionOptions(o.outWidth, o.outHeight, 0);
                } catch (Exception ignored) {
                }
            }

            buffer.putInt("width", compressionOptions.width);
            buffer.putInt("height", compressionOptions.height);
            buffer.putInt("duration", compressionOptions.quality);
        }
        return buffer;
    }

    /**
     * The album preview is fetched as a full item by row id, so a preview row that no longer
     * exists makes getPhotoBy throw and fails the whole getAlbums call.
     */
    private WritableMap convertAlbum(@NonNull AlbumInfo album) {
        WritableMap buffer = new WritableNativeMap();
        buffer.putString("id", album.id);
        buffer.putString("title", album.title);
        buffer.putInt("count", album.count);
        buffer.putMap("preview", getPhotoBy(MediaStore.Files.FileColumns._ID, album.previewItemId));
        return buffer;
    }

    /**
     * Writes the WHERE clause for a media type into selection and its bound values into
     * selectionArgs. Photos yields media_type = 1 AND mime_type NOT IN (?,?) with the GIF and SVG
     * MIME types as arguments, while Videos and All take no arguments. An unknown type rejects the
     * promise and leaves selection empty, which both callers check before going on.
     */
    private void buildSelectQuery(String mediaType, StringBuilder selection,
                                  List<String> selectionArgs, Promise promise) {
        if (MEDIA_TYPE_PHOTOS.equals(mediaType)) {
            List<String> notSupportedMimeTypes = new ArrayList<>();
            notSupportedMimeTypes.add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif"));
            notSupportedMimeTypes.add(MimeTypeMap.getSingleton().getMimeTypeFromExtension("svg"));
            selectionArgs.addAll(notSupportedMimeTypes);
            // One placeholder per excluded type keeps the clause and the argument list the same
            // length.
            List<String> placeholders = new ArrayList<>();
            for (String ignored : notSupportedMimeTypes) {
                placeholders.add("?");
            }
            selection
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    .append(" = ")
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    .append(" AND ")
                    .append(MediaStore.Files.FileColumns.MIME_TYPE)
                    .append(" NOT IN (")
                    .append(String.join(",", placeholders))
                    .append(")");
        } else if (MEDIA_TYPE_VIDEOS.equals(mediaType)) {
            selection
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    .append(" = ")
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else if (MEDIA_TYPE_ALL.equals(mediaType)) {
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    .append(" IN (")
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    .append(",")
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    .append(")");
        } else {
            // The empty selection is the callers' only sign of this rejection; they must neither
            // query nor settle the promise afterwards.
            promise.reject("Invalid mediaType", "Unsupported mediaType: \"" + mediaType + "\"");
        }
    }

    /**
     * Returns one page of gallery items newest first, optionally limited to one album, with a page
     * object whose cursor is the offset to pass back as afterCursor.
     */
    @ReactMethod
    public void getPhotos(@NonNull ReadableMap params,
                          @NonNull Promise promise) {
        int count = params.getInt("count");
        String mediaType = params.getString("mediaType");
        String albumId = params.getString("albumId");
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        buildSelectQuery(mediaType, selection, selectionArgs, promise);
        // An empty selection means buildSelectQuery has already rejected the promise.
        if (selection.length() == 0) {
            return;
        }
        // Any album id other than the sentinel becomes a bucket filter bound as an extra argument.
        if (!ALL_ALBUM_ID.equals(albumId)) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.BUCKET_ID).append("=?");
            selectionArgs.add(albumId);
        }
        // The offset is the number of items already returned, sent back as "cursor" on each page;
        // a missing or null "afterCursor" starts at the first item, and a non-numeric string makes
        // parseInt throw before the query runs.
        int cursor = params.hasKey("afterCursor") && !params.isNull("afterCursor") ? Integer.parseInt(params.getString("afterCursor")) : 0;
        try {
            ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
            Uri queryUri = MediaStore.Files.getContentUri("external").buildUpon().build();
            Cursor cursorOfItems;
            // API 30 and later pass limit, offset and sort order as query arguments; older
            // releases get them appended to the sort-order string. The newer path sorts only by
            // date modified, the older one by date added and then date modified.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        selection.toString()
                );
                queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        selectionArgs.toArray(new String[0])
                );
                // count is the page size; for example count 50 with afterCursor "100" asks for
                // rows 100 to 149.
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, count);
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, cursor);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Files.FileColumns.DATE_MODIFIED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                cursorOfItems = contentResolver.query(queryUri, ITEM_FIELDS, queryArgs, null);
            } else {
                cursorOfItems = contentResolver.query(
                        queryUri,
                        ITEM_FIELDS,
                        selection.toString(),
                        selectionArgs.toArray(new String[0]),
                        GET_PHOTOS_ORDERING + " LIMIT " + count + " OFFSET " + cursor
                );
            }
            if (cursorOfItems == null) {
                promise.reject("Unable to load items", "Cursor is null");
                return;
            }
            try {
                WritableArray items = new WritableNativeArray();
                int i = 0;
                WritableMap page = new WritableNativeMap();
                if (cursorOfItems.moveToFirst()) {
                    // Column indexes are resolved once here and reused for every row in the loop
                    // below.
                    int dataIndex = cursorOfItems.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int widthIndex = cursorOfItems.getColumnIndex(MediaStore.Images.Media.WIDTH);
                    int heightIndex = cursorOfItems.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    int sizeIndex = cursorOfItems.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                    int durationIndex = cursorOfItems.getColumnIndex(MediaStore.Video.Media.DURATION);
                    do {
                        WritableMap photoItem = convertItem(cursorOfItems, dataIndex, widthIndex, heightIndex, sizeIndex, durationIndex);
                        items.pushMap(photoItem);
                        i++;
                    } while (cursorOfItems.moveToNext());
                }
                WritableMap allPhotos = new WritableNativeMap();
                allPhotos.putArray("items", items);
                // hasNext is true whenever this page held at least one item, so paging stops only
                // after an empty page. The next cursor is the old offset plus the rows returned:
                // offset 100 plus 50 rows gives "150", and an empty page leaves it at "100".
                page.putBoolean("hasNext", i > 0);
                page.putString("cursor", String.valueOf(cursor + i));
                allPhotos.putMap("page", page);
                promise.resolve(allPhotos);
            } finally {
                cursorOfItems.close();
            }
        } catch (Exception err) {
            // Any failure while querying or converting rows, including a parse error in
            // afterCursor raised inside this block, rejects the promise.
            promise.reject("Unable to load items", err);
        }
    }

    /**
     * Groups the matching media rows by bucket into albums, each with a count and a preview item,
     * and puts a synthetic album covering every bucket first.
     */
    @ReactMethod
    public void getAlbums(@NonNull ReadableMap params,
                          @NonNull Promise promise) {
        String mediaType = params.getString("mediaType");
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        buildSelectQuery(mediaType, selection, selectionArgs, promise);
        if (selection.length() == 0) {
            return;
        }
        try {
            ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
            Uri queryUri = MediaStore.Files.getContentUri("external").buildUpon().build();
            Cursor cursor;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(
                        ContentResolver.QUERY_ARG_SQL_SELECTION,
                        selection.toString()
                );
                queryArgs.putStringArray(
                        ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                        selectionArgs.toArray(new String[0])
                );
                // No sort order is given, so which row becomes each album's preview depends on the
                // provider's row order.
                cursor = contentResolver.query(queryUri, ALBUM_FIELDS, queryArgs, null);
            } else {
                cursor = contentResolver.query(
                        queryUri,
                        ALBUM_FIELDS,
                        selection.toString(),
                        selectionArgs.toArray(new String[0]),
                        null
                );
            }
            if (cursor == null) {
                promise.reject("Unable to load albums", "Cursor is null");
                return;
            }
            HashMap<String, AlbumInfo> map = new HashMap<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows with no bucket name get the same title as the synthetic album but
                        // keep their own bucket id.
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                        if (title == null) {
                            title = ALBUM_TITLE_ALL_MEDIAS;
                        }
                        String previewId = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                        // The first row of a bucket creates its album with count 1; each later row
                        // of that bucket adds one.
                        AlbumInfo album = map.get(bucket);
                        if (album == null) {
                            album = new AlbumInfo(1, bucket, title, previewId);
                            map.put(bucket, album);
                        } else {
                            album.count++;
                        }
                        // The preview is overwritten on every row, so it ends as the last row of
                        // that bucket in cursor order.
                        album.previewItemId = previewId;
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            List<AlbumInfo> albums = new ArrayList<>();
            // With no matching rows the result has no albums at all, not even the synthetic one.
            if (!map.isEmpty()) {
                // The synthetic album sums every bucket's count, so buckets of 12 and 30 give 42,
                // and takes the preview of whichever bucket the HashMap iterates last.
                AlbumInfo allAlbum = new AlbumInfo(0, ALL_ALBUM_ID, ALBUM_TITLE_ALL_MEDIAS, null);
                for (Map.Entry<String, AlbumInfo> album : map.entrySet()) {
                    AlbumInfo value = album.getValue();
                    allAlbum.count += value.count;
                    allAlbum.previewItemId = value.previewItemId;
                    albums.add(value);
                }
                // Inserted at index 0 so it comes before the buckets, whose order follows HashMap
                // iteration.
                albums.add(0, allAlbum);
            }
            WritableArray array = new WritableNativeArray();
            for (AlbumInfo album : albums) {
                WritableMap info = convertAlbum(album);
                array.pushMap(info);
            }
            WritableMap buffer = new WritableNativeMap();
            buffer.putArray("albums", array);
            buffer.putBoolean("hasLimitedAccess", false);
            promise.resolve(buffer);
        } catch (Exception e) {
            promise.reject("Unable to load albums", e);
        }
    }

    /**
     * Opens the system document picker and stores the promise in currentPromise; the picked URIs
     * are delivered later through onActivityResult.
     */
    @ReactMethod
    public void selectFiles(@NonNull ReadableMap params,
                            @NonNull Promise promise) {
        // Guard shared with launchCamera: only one picker or camera launch may be waiting for a
        // result.
        if (currentPromise != null) {
            promise.reject("InvalidState", "Already launched UI operation");
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("InvalidState", "Unable to launch without current activity");
            return;
        }
        Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = getMimeTypesFromFilters(params);
        int filtersCount = getRequestedFilterFamiliesCount(params);
        if (filtersCount == 1 && mimeTypes.length == 1) {
            openDocumentIntent.setType(mimeTypes[0]);
        } else {
            openDocumentIntent.setType("*/*");
            if (filtersCount > 0) {
                openDocumentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        }
        // With multiple selection the picker may return its URIs as ClipData rather than a single
        // data URI; onActivityResult handles both shapes.
        openDocumentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getBoolean("allowMultipleSelection"));
        openDocumentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The promise is stored before launching so a result arriving at any point finds it
        // waiting.
        currentPromise = promise;
        activity.startActivityForResult(openDocumentIntent, RC_SELECT_FILES);
    }

    /**
     * Starts the in-app CameraActivity with the requested mediaType and waits for its result
     * through currentPromise, the same way selectFiles does.
     */
    @ReactMethod
    public void launchCamera(@NonNull ReadableMap params,
                             @NonNull Promise promise) {
        if (currentPromise != null) {
            promise.reject("InvalidState", "Already launched UI operation");
            return;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("InvalidState", "Unable to launch without current activity");
            return;
        }
        Intent cameraIntent = new Intent(activity, CameraActivity.class);
        cameraIntent.putExtra("mediaType", params.getString("mediaType"));
        currentPromise = promise;
        activity.startActivityForResult(cameraIntent, RC_CAMERA);
    }

    /**
     * Settles the pending promise for a picker or camera result; results with other request codes,
     * or when nothing is pending, are ignored. The promise is taken out of currentPromise before
     * settling, so a new launch can start right away.
     */
    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 @Nullable Intent data) {
        if (requestCode == RC_SELECT_FILES && currentPromise != null) {
            Promise promise = currentPromise;
            currentPromise = null;
            if (resultCode == Activity.RESULT_CANCELED) {
                promise.reject("Cancelled", "User Cancelled fileSelection");
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                ClipData clipData = null;
                // A single pick arrives through getData and several through ClipData; getData is
                // checked first, so when both are set only that one URI is returned.
                if (data != null) {
                    uri = data.getData();
                    clipData = data.getClipData();
                }
                WritableArray files = Arguments.createArray();
                ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
                if (uri != null) {
                    // Permission is taken for each URI before its metadata is read.
                    takePersistablePermission(uri, data);
                    files.pushMap(selectedUriToJs(uri, contentResolver));
                } else if (clipData != null) {
                    for (int i = 0, n = clipData.getItemCount(); i < n; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        takePersistablePermission(item.getUri(), data);
                        files.pushMap(selectedUriToJs(item.getUri(), contentResolver));
                    }
                }
                promise.resolve(files);
            }
        } else if (requestCode == RC_CAMERA && currentPromise != null) {
            Promise promise = currentPromise;
            currentPromise = null;
            if (resultCode == Activity.RESULT_CANCELED) {
                promise.reject("Cancelled", "User Cancelled camera");
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // CameraActivity returns its captured item as a serializable HashMap, which is
                // converted into a native map for JavaScript.
                HashMap<String, Object> item = (HashMap<String, Object>) data.getSerializableExtra("item");
                WritableMap file = Arguments.makeNativeMap(item);
                promise.resolve(file);
            }
        }
    }

    /**
     * Reports whether a file or content URI still points to something; it resolves false for other
     * schemes and for any exception raised while checking.
     */
    @ReactMethod
    public void exists(@NonNull ReadableMap params,
                       @NonNull Promise promise) {
        String path = params.getString("uri");
        boolean exist = false;
        try {
            if (path.startsWith("file://")) {
                // A file URI is turned back into a path and checked on disk.
                exist = new File(UploadFileUtils.fromFileUri(path)).exists();
            } else if (path.startsWith("content://")) {
                ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
                Cursor cursor = contentResolver.query(
                        Uri.parse(path),
                        ITEM_FIELDS,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    try {
                        // A content URI counts as existing when the provider returns at least one
                        // row for it.
                        exist = cursor.moveToFirst();
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        promise.resolve(exist);
    }

    /**
     * Deletes the local file behind a file URI and resolves true whatever delete returned.
     */
    @ReactMethod
    public void compressedRemove(@NonNull ReadableMap params, @NonNull Promise promise) {
        String path = params.getString("uri");
        new File(UploadFileUtils.fromFileUri(path)).delete();
        promise.resolve(true);
    }

    /**
     * Decodes a file or content image, applies EXIF rotation for file URIs, scales the longer side
     * to quality.resolution, re-encodes it in a format chosen from the name's extension and
     * resolves with the new file's uri, name, size, width and height.
     */
    @ReactMethod
    public void compressPhoto(@NonNull ReadableMap params,
                              @NonNull Promise promise) {
        String uri = params.getString("uri");
        String name = params.getString("name");
        ReadableMap quality = params.getMap("quality");
        int resolution = quality.getInt("resolution");
        int compressionQuality;
        try {
            // compressionLevel is a fraction scaled to a percentage, so 0.8 becomes 80; if reading
            // it throws, 60 is used instead.
            compressionQuality = (int) (quality.getDouble("compressionLevel") * 100);
        } catch (Exception e) {
            e.printStackTrace();
            compressionQuality = 60;
        }
        Bitmap bitmap;
        if (uri.startsWith("file://")) {
            String filePath = UploadFileUtils.fromFileUri(uri);
            // The full-size bitmap is decoded here and only scaled down further below.
            bitmap = BitmapFactory.decodeFile(filePath);
            int rotationAngle = 0;
            try {
                // EXIF orientation is read from the file; orientations other than the three plain
                // rotations, such as mirrored ones, leave the angle at 0, and an EXIF read error
                // is only logged.
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationAngle = 270;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rotation is applied before scaling, so the width and height compared below are those
            // of the upright image.
            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } else if (uri.startsWith("content://")) {
            ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
            // A content URI is decoded from a stream with no EXIF rotation; an exception while
            // opening or reading rejects with InvalidState.
            try (InputStream inputStream = contentResolver.openInputStream(Uri.parse(uri))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                promise.reject("InvalidState", "Unable to load content");
                return;
            }
        } else {
            promise.reject("InvalidUri", "uri is not a file or content");
            return;
        }
        // decodeFile and decodeStream return null for data they cannot decode.
        if (bitmap == null) {
            promise.reject("InvalidUri", "bitmap cannot be decoded");
            return;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Size newSize;
        // The longer side becomes resolution and the other keeps the aspect ratio, truncated:
        // 4000x3000 at 1080 gives 1080x810, and 3000x4000 gives 810x1080. Square images take the
        // else branch, and images smaller than resolution are scaled up.
        if (width > height) {
            newSize = new Size(resolution, (int) ((float) height * resolution / width));
        } else {
            newSize = new Size((int) ((float) width * resolution / height), resolution);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, newSize.getWidth(), newSize.getHeight(), true);

        // The extension is the text after the last dot, lowercased, or the whole name when there
        // is no dot. PNG and WebP names keep their format; everything else becomes JPEG with a jpg
        // extension, so photo.HEIC ends up as photo.jpg.
        int dotIndex = name.lastIndexOf('.');
        String extension = (dotIndex == -1 ? name : name.substring(dotIndex + 1)).toLowerCase();
        Bitmap.CompressFormat compressFormat;
        if ("png".equals(extension)) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else if ("webp".equals(extension)) {
            // On API 30 and later WebP output uses the lossless variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                compressFormat = Bitmap.CompressFormat.WEBP_LOSSLESS;
            } else {
                compressFormat = Bitmap.CompressFormat.WEBP;
            }
        } else {
            extension = "jpg";
            compressFormat = Bitmap.CompressFormat.JPEG;
        }

        // The output name is the original base name plus the chosen extension, so a.b.PNG becomes
        // a.b.png.
        StringBuilder fileNameBuilder = new StringBuilder();
        int nameDotIndex = name.lastIndexOf('.');
        String fileName = fileNameBuilder
                .append(nameDotIndex != -1 ? name.substring(0, nameDotIndex) : name)
                .append(".")
                .append(extension)
                .toString();

        // The returned file is written below, and its file URI is what compressedRemove later
        // takes to delete it.
        File file = UploadFileUtils.createCompressedFile(getReactApplicationContext(), fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG ignores the quality argument; JPEG and lossy WebP use it.
            bitmap.compress(compressFormat, compressionQuality, fileOutputStream);
        } catch (Exception e) {
            promise.reject("InvalidState", "Unable to compress and save file");
            return;
        }

        WritableMap object = new WritableNativeMap();
        object.putString("uri", UploadFileUtils.toFileUri(file.getAbsolutePath()));
        object.putString("name", fileName);
        object.putInt("size", (int) file.length());
        // Width and height report the scaled size, not the size of the source image.
        object.putInt("width", newSize.getWidth());
        object.putInt("height", newSize.getHeight());
        object.putInt("duration", 0);
        promise.resolve(object);
    }

    /**
     * Starts an asynchronous transcode of a file or content video into a new local file; the
     * promise is settled from the listener callbacks rather than from this method.
     */
    @ReactMethod
    public void compressVideo(ReadableMap params, String id, Promise promise) {
        String uri = params.getString("uri");
        // name is used both for the output file and, unchanged, for the name in the resolved map.
        String name = params.getString("name");
        ReadableMap quality = params.getMap("quality");
        int resolution = quality.getInt("resolution");
        int audioQuality = quality.getInt("audioBitRate");
        int videoQuality = quality.getInt("videoBitRate");

        // Only one compression may run for each upload id, and the id stays in the map after it
        // was first submitted, unless that compression failed or was cancelled.
        if (videoCompressions.containsKey(id)) {
            promise.reject("InvalidState", "compression for uploadId already started");
            return;
        }

        File video = UploadFileUtils.createCompressedFile(getReactApplicationContext(), name);
        // The output path is captured here because the completion callback reads it to measure and
        // describe the result.
        String outFilePath = video.getAbsolutePath();
        ArrayList videoSources = new ArrayList<>();
        ArrayList audioSources = new ArrayList<>();
        com.otaliastudios.transcoder.sink.b sink = new com.otaliastudios.transcoder.sink.b(outFilePath);

        // One source object serves both the video and the audio list, for file paths and content
        // URIs alike.
        if (uri.startsWith("file://")) {
            String filePath = UploadFileUtils.fromFileUri(uri);
            f fileDataSource = new f(filePath);
            videoSources.add(fileDataSource);
            audioSources.add(fileDataSource);
        } else if (uri.startsWith("content://")) {
            ReactApplicationContext context = getReactApplicationContext();
            Uri parsedUri = Uri.parse(uri);
            com.otaliastudios.transcoder.source.g contentDataSource = new com.otaliastudios.transcoder.source.g(context, parsedUri);
            videoSources.add(contentDataSource);
            audioSources.add(contentDataSource);
        } else {
            promise.reject("InvalidUri", "uri is not a file or content");
            return;
        }

        // quality.audioBitRate is stored on a new a_2 instance, which is then set on
        // audioStrategy, passed to the options below.
        com.otaliastudios.transcoder.strategy.a.a_2 audioBitRateStrategy = new com.otaliastudios.transcoder.strategy.a.a_2();
        audioBitRateStrategy.a = audioQuality;
        com.otaliastudios.transcoder.strategy.a audioStrategy = new com.otaliastudios.transcoder.strategy.a();
        audioStrategy.a = audioBitRateStrategy;

        // quality.resolution is the only entry added to resizeStrategy's list, and resizeStrategy
        // is then set on videoOptions.
        com.otaliastudios.transcoder.resize.b resizeStrategy = new com.otaliastudios.transcoder.resize.b();
        resizeStrategy.a.add(new com.otaliastudios.transcoder.resize.a(resolution));

        // videoOptions carries resizeStrategy and quality.videoBitRate together with fixed values,
        // and is then handed to the videoStrategy constructor.
        com.otaliastudios.transcoder.strategy.b.a videoOptions = new com.otaliastudios.transcoder.strategy.b.a();
        videoOptions.a = resizeStrategy;
        videoOptions.c = 30;
        videoOptions.b = videoQuality;
        videoOptions.d = 3.0F;
        // video/avc is the standard MIME type for H.264 video.
        videoOptions.e = "video/avc";
        com.otaliastudios.transcoder.strategy.b videoStrategy = new com.otaliastudios.transcoder.strategy.b(videoOptions);

        // Listener handed to the options below; its callbacks are the only place the promise is
        // settled once the job is submitted.
        TranscoderListener tag = new TranscoderListener() {
            @Override
            public void onTranscodeCompleted(int successCode) {
                // The compressed file is described as compressPhoto describes its file, with the
                // video's width, height and duration (whole seconds) as the metadata reader gives
                // them.
                int width = 0;
                int height = 0;
                int durationMs = 0;
                try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                    retriever.setDataSource(outFilePath);
                    width = intMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = intMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    durationMs = intMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (Exception ignored) {
                }
                WritableMap object = new WritableNativeMap();
                object.putString("uri", UploadFileUtils.toFileUri(outFilePath));
                object.putString("name", name);
                object.putInt("size", (int) video.length());
                object.putInt("width", width);
                object.putInt("height", height);
                object.putInt("duration", durationMs / 1000);
                promise.resolve(object);
            }

            @Override
            public void onTranscodeCanceled() {
                promise.reject("Cancelled", "Video compression cancelled");
            }

            @Override
            public void onTranscodeFailed(@NonNull Throwable exception) {
                // Removing the id lets the same upload id be compressed again after a failure.
                videoCompressions.remove(id);
                promise.reject("InvalidState", exception.getMessage());
            }
        };
        if (videoSources.isEmpty() && audioSources.isEmpty()) {
            throw new IllegalStateException("we need at least one data source");
        }
        // Looper.myLooper returns null on a thread without a message loop; in that case the main
        // looper backs the handler set on the options.
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        q bitmapProvider = new q();
        com.otaliastudios.transcoder.time.a defaultTimer = new com.otaliastudios.transcoder.time.a();
        com.otaliastudios.transcoder.stretch.c audioStretcher = new com.otaliastudios.transcoder.stretch.c();
        com.otaliastudios.transcoder.resample.b audioResampler = new com.otaliastudios.transcoder.resample.b();
        com.otaliastudios.transcoder.b options = new com.otaliastudios.transcoder.b();
        options.j = tag;
        options.c = videoSources;
        options.b = audioSources;
        options.a = sink;
        options.k = handler;
        options.d = audioStrategy;
        options.e = videoStrategy;
        options.f = bitmapProvider;
        options.g = defaultTimer;
        options.h = audioStretcher;
        options.i = audioResampler;
        // The job is submitted to an executor and this method returns at once; the Future is
        // stored under the id so compressionCancel can interrupt it.
        Future future = com.otaliastudios.transcoder.internal.utils.f.a.submit(new com.otaliastudios.transcoder.a(options));
        videoCompressions.put(id, future);
    }

    /**
     * Reads one metadata value as an int, with null or empty giving 0. A non-numeric value throws
     * NumberFormatException, which onTranscodeCompleted catches, leaving that value and the ones
     * read after it at 0.
     */
    private static int intMetadata(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null && !value.isEmpty() ? Integer.parseInt(value) : 0;
    }

    /**
     * Interrupts and forgets the compression for an upload id; an unknown id is not an error and
     * still resolves true. Removing the entry also lets compressVideo accept that id again.
     */
    @ReactMethod
    public void compressionCancel(String uploadId, @NonNull Promise promise) {
        Future<Void> future = videoCompressions.remove(uploadId);
        if (future != null) {
            future.cancel(true);
        }
        promise.resolve(true);
    }

    /**
     * Resolves with the license check result for the running app; the method declares IOException,
     * so such a failure is not turned into a rejection here.
     */
    @ReactMethod
    public void editWithPhotoSDKSupports(@NonNull Promise promise) throws IOException {
        PhotoEditorLicense license = PhotoEditorLicense.INSTANCE;
        promise.resolve(license.thereIsLicenseForCurrentApp(getReactApplicationContext()));
    }

    /**
     * Validates the uri parameter, then opens the photo editor through PhotoEditorLauncher and
     * settles the promise from its listener: an edited content URI is looked up in MediaStore, an
     * edited file URI is described from the file itself, and cancelling rejects.
     */
    @ReactMethod
    public void editWithPhotoSDK(@NonNull ReadableMap params,
                                 @NonNull final Promise promise) {

        // Checks run in order (current activity, key present, non-empty value, parse), and each
        // failure rejects with its own code and message.
        if (getCurrentActivity() == null) {
            promise.reject("InvalidState", "Unable to launch editor without current activity");
            return;
        }

        if (!params.hasKey("uri")) {
            promise.reject("InvalidArgument", "URI is required");
            return;
        }

        String uriString = params.getString("uri");
        if (uriString == null || uriString.isEmpty()) {
            promise.reject("InvalidArgument", "URI cannot be empty");
            return;
        }

        Uri imageUri;
        try {
            imageUri = Uri.parse(uriString);
        } catch (Exception e) {
            promise.reject("InvalidArgument", "InvalidArgument: " + e.getMessage());
            return;
        }

        try {
            PhotoEditorLauncher launcher = new PhotoEditorLauncher(getReactApplicationContext(), imageUri, new PhotoEditorLauncher.EditorListener() {
                @Override
                public void onEdited(@NotNull Uri uri) {
                    try {
                        if ("content".equals(uri.getScheme())) {
                            // Content URI: look the item up in MediaStore by its ID
                            String mediaId = uri.getLastPathSegment();
                            if (mediaId == null) {
                                // Try to get ID from the full path
                                List<String> segments = uri.getPathSegments();
                                if (!segments.isEmpty()) {
                                    mediaId = segments.get(segments.size() - 1);
                                } else {
                                    throw new IllegalArgumentException("Cannot extract ID from URI: " + uri);
                                }
                            }
                            promise.resolve(getPhotoBy(MediaStore.Files.FileColumns._ID, mediaId));
                        } else {
                            // File URI: build the item directly from the file
                            String path = uri.getPath();
                            if (path == null) {
                                promise.reject("EditError", "EditError: unable to resolve file path from URI " + uri);
                                return;
                            }
                            // A file URI is described with the same keys as gallery items: the uri
                            // as given, the file name, the file length as size, and duration 0.
                            File file = new File(path);
                            WritableMap object = new WritableNativeMap();
                            object.putString("uri", uri.toString());
                            object.putString("name", file.getName());
                            object.putInt("size", (int) file.length());

                            // Get image dimensions
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Only the header is decoded, to read the edited image's width and
                            // height.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            object.putInt("width", options.outWidth);
                            object.putInt("height", options.outHeight);
                            object.putInt("duration", 0);

                            promise.resolve(object);
                        }
                    } catch (Exception e) {
                        promise.reject("EditError", "EditError: " + e.getMessage());
                    }
                }

                @Override
                public void onCancelled() {
                    promise.reject("Cancelled", "User Cancelled editing");
                }
            });

            // Exceptions from constructing or launching the editor reject with LaunchError.
            launcher.launch();
        } catch (Exception e) {
            promise.reject("LaunchError", "LaunchError: " + e.getMessage());
        }
    }
}
