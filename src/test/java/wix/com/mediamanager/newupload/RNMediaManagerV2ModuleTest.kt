package wix.com.mediamanager.newupload

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import wix.com.mediamanager.JsPromise

@RunWith(RobolectricTestRunner::class)
class RNMediaManagerV2ModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val module = RNMediaManagerV2Module(context)
    private val files = MediaStore.Files.getContentUri("external")

    private lateinit var mediaStore: FakeMediaStore

    @Before
    fun setUp() {
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() = mediaStore.shutdown()

    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(app.filesDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun insert(file: File, bucket: String, mediaType: Int, mime: String, modified: Long, durationMs: Int = 0): Uri =
        app.contentResolver.insert(files, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.WIDTH, 40)
            put(MediaStore.MediaColumns.HEIGHT, 30)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.DURATION, durationMs)
            put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.BUCKET_ID, bucket)
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Album $bucket")
            put(MediaStore.MediaColumns.DATE_ADDED, modified)
            put(MediaStore.MediaColumns.DATE_MODIFIED, modified)
        })!!

    private fun names(page: ReadableMap): List<String> {
        val items = page.getArray("items")!!
        return (0 until items.size()).map { items.getMap(it)!!.getString("name")!! }
    }

    @Test
    fun galleryPagesPhotosListsAlbumsAndTellsWhatExists() {
        val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        insert(jpeg("a.jpg", 4, 3), "cam", image, "image/jpeg", 100)
        val newest = insert(jpeg("b.jpg", 4, 3), "cam", image, "image/jpeg", 300)
        insert(jpeg("c.jpg", 4, 3), "cam", image, "image/jpeg", 200)
        insert(jpeg("d.gif", 4, 3), "cam", image, "image/gif", 400)
        insert(jpeg("e.mp4", 4, 3), "mov", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", 50, durationMs = 2500)

        // Photos leave gifs out, come newest first and page on by the returned cursor.
        val all = "__ALBUM_ALL_ID__"
        val first = JsPromise().resolvedBy {
            module.getPhotos(JavaOnlyMap.of("count", 2, "mediaType", "Photos", "albumId", all), it)
        } as ReadableMap
        assertEquals(listOf("b.jpg", "c.jpg"), names(first))
        assertEquals("2", first.getMap("page")!!.getString("cursor"))
        val second = JsPromise().resolvedBy {
            module.getPhotos(JavaOnlyMap.of("count", 2, "mediaType", "Photos", "albumId", all, "afterCursor", "2"), it)
        } as ReadableMap
        assertEquals(listOf("a.jpg"), names(second))
        assertTrue(second.getMap("page")!!.getBoolean("hasNext"))
        val end = JsPromise().resolvedBy {
            module.getPhotos(JavaOnlyMap.of("count", 2, "mediaType", "Photos", "albumId", all, "afterCursor", "3"), it)
        } as ReadableMap
        assertFalse(end.getMap("page")!!.getBoolean("hasNext"))

        // One album narrows to its bucket; durations reach JS in whole seconds.
        val videos = JsPromise().resolvedBy {
            module.getPhotos(JavaOnlyMap.of("count", 10, "mediaType", "Videos", "albumId", "mov"), it)
        } as ReadableMap
        val video = videos.getArray("items")!!.getMap(0)!!
        assertEquals(Uri.fromFile(File(app.filesDir, "e.mp4")).toString(), video.getString("uri"))
        assertEquals(2, video.getInt("duration"))

        val albums = (JsPromise().resolvedBy { module.getAlbums(JavaOnlyMap.of("mediaType", "All"), it) } as ReadableMap)
            .getArray("albums")!!
        val counts = (0 until albums.size()).associate { albums.getMap(it)!!.getString("id") to albums.getMap(it)!!.getInt("count") }
        assertEquals(mapOf(all to 5, "cam" to 4, "mov" to 1), counts)
        assertEquals(all, albums.getMap(0)!!.getString("id"))

        assertEquals("Invalid mediaType", JsPromise().rejectedBy { module.getAlbums(JavaOnlyMap.of("mediaType", "Gifs"), it) })

        fun exists(uri: String) = JsPromise().resolvedBy { module.exists(JavaOnlyMap.of("uri", uri), it) }
        assertEquals(true, exists(newest.toString()))
        assertEquals(false, exists(Uri.withAppendedPath(files, "99").toString()))
        assertEquals(true, exists(Uri.fromFile(File(app.filesDir, "a.jpg")).toString()))
        assertEquals(false, exists("file:///nowhere/x.jpg"))
    }

    @Test
    fun selectFilesOpensTheDocumentPickerAndResolvesWithThePickedUri() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(activity)
        val picked = insert(jpeg("pick.jpg", 64, 48), "cam", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", 1)

        val js = JsPromise()
        module.selectFiles(JavaOnlyMap.of("mediaTypeFilters", JavaOnlyArray.of("images", "Documents"), "allowMultipleSelection", true), js.promise)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10491, started.requestCode)
        val intent = started.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
        assertEquals("*/*", intent.type)
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val mimes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!
        assertEquals(listOf("application/pdf", "image/*"), mimes.filter { it == "application/pdf" || it.startsWith("image/") })
        assertFalse(mimes.contains("video/*"))

        // Only one picker at a time.
        assertEquals("InvalidState", JsPromise().rejectedBy { module.selectFiles(JavaOnlyMap.of("allowMultipleSelection", false), it) })

        context.onActivityResult(activity, 10491, Activity.RESULT_OK,
            Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        val file = (js.value as ReadableArray).getMap(0)!!
        assertEquals(picked.toString(), file.getString("uri"))
        assertEquals("pick.jpg", file.getString("name"))
        assertEquals(64, file.getInt("width"))
        assertEquals(48, file.getInt("height"))

        // A single family goes in the type itself; cancelling rejects.
        val cancelled = JsPromise()
        module.selectFiles(JavaOnlyMap.of("mediaTypeFilters", JavaOnlyArray.of("videos"), "allowMultipleSelection", false), cancelled.promise)
        val single = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("video/*", single.type)
        assertNull(single.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        context.onActivityResult(activity, 10491, Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled", cancelled.error!!["code"])
    }

    @Test
    fun aPickedFileWithoutAMimeTypeResolvesWithItsName() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(activity)
        val picked = app.contentResolver.insert(files, ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, "notes") })!!
        val js = JsPromise()
        module.selectFiles(JavaOnlyMap.of("mediaTypeFilters", JavaOnlyArray.of("Documents"), "allowMultipleSelection", false), js.promise)
        context.onActivityResult(activity, 10491, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("notes", (js.value as ReadableArray).getMap(0)!!.getString("name"))
    }

    @Test
    fun getPhotosWithANullCursorStartsAtTheFirstItem() {
        insert(jpeg("a.jpg", 4, 3), "cam", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", 100)
        val page = JsPromise().resolvedBy {
            module.getPhotos(JavaOnlyMap.of("count", 2, "mediaType", "Photos", "albumId", "__ALBUM_ALL_ID__", "afterCursor", null), it)
        } as ReadableMap
        assertEquals(listOf("a.jpg"), names(page))
    }

    @Test
    fun compressPhotoScalesTheLongerSideAndWritesAJpeg() {
        val source = jpeg("holiday.heic", 400, 200)
        val result = JsPromise().resolvedBy {
            module.compressPhoto(JavaOnlyMap.of("uri", Uri.fromFile(source).toString(), "name", "holiday.heic",
                "quality", JavaOnlyMap.of("resolution", 100, "compressionLevel", 0.8)), it)
        } as ReadableMap
        assertEquals("holiday.jpg", result.getString("name"))
        assertEquals(100, result.getInt("width"))
        assertEquals(50, result.getInt("height"))
        val out = File(Uri.parse(result.getString("uri")).path!!)
        assertEquals(out.length().toInt(), result.getInt("size"))
        val bytes = out.readBytes()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), bytes.copyOf(2))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.path, bounds)
        assertEquals(100 to 50, bounds.outWidth to bounds.outHeight)

        assertEquals("InvalidUri", JsPromise().rejectedBy {
            module.compressPhoto(JavaOnlyMap.of("uri", "https://example.com/a.jpg", "name", "a.jpg",
                "quality", JavaOnlyMap.of("resolution", 100, "compressionLevel", 0.8)), it)
        })
    }

    @Test
    fun compressPhotoOfAGalleryContentUriResolvesWithTheScaledSize() {
        val picked = insert(jpeg("beach.jpg", 300, 600), "cam", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", 1)
        val result = JsPromise().resolvedBy {
            module.compressPhoto(JavaOnlyMap.of("uri", picked.toString(), "name", "beach.jpg",
                "quality", JavaOnlyMap.of("resolution", 120, "compressionLevel", 0.8)), it)
        } as ReadableMap
        assertEquals(60 to 120, result.getInt("width") to result.getInt("height"))
    }

    @Test
    fun editWithPhotoSdkWithoutALicenceRejects() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(host)
        // PhotoEditorLauncher reads the LICENSE asset first; without one it stops there, before the editor starts.
        assertEquals("LaunchError", JsPromise().rejectedBy {
            module.editWithPhotoSDK(JavaOnlyMap.of("uri", "file:///sdcard/a.jpg"), it)
        })
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun compressVideoOfAFileOrAGalleryUriResolvesWithTheCompressedFileOncePerUploadId() {
        val bytes = ByteArray(20000) { it.toByte() }
        val video = File(app.filesDir, "clip.mp4").apply { writeBytes(bytes) }
        val picked = insert(video, "cam", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", 1, 12500)
        fun params(uri: Any, name: String) = JavaOnlyMap.of("uri", uri.toString(), "name", name,
            "quality", JavaOnlyMap.of("resolution", 720, "audioBitRate", 64000, "videoBitRate", 1000000))
        val compressing = JsPromise()
        module.compressVideo(params(Uri.fromFile(video), "small.mp4"), "upload-1", compressing.promise)
        // Robolectric's metadata reader knows a file only when told: it is told once the transcoder's one thread has
        // written the file, before the main looper runs the job's answer.
        com.otaliastudios.transcoder.internal.utils.f.a.submit {}.get()
        val out = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.walk().first { it.name == "small.mp4" }
        ShadowMediaMetadataRetriever.addMetadata(out.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(out.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        ShadowMediaMetadataRetriever.addMetadata(out.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500")
        val fromFile = compressing.resolvedBy {} as ReadableMap
        assertEquals(Uri.fromFile(out).toString(), fromFile.getString("uri"))
        assertEquals("small.mp4", fromFile.getString("name"))
        assertEquals(listOf(20000, 640, 360, 12), listOf("size", "width", "height", "duration").map { fromFile.getInt(it) })
        assertArrayEquals(bytes, out.readBytes())
        assertEquals("InvalidState", JsPromise().rejectedBy { module.compressVideo(params(Uri.fromFile(video), "small.mp4"), "upload-1", it) })

        val fromGallery = JsPromise().resolvedBy { module.compressVideo(params(picked, "picked.mp4"), "upload-2", it) } as ReadableMap
        assertArrayEquals(bytes, File(Uri.parse(fromGallery.getString("uri")).path!!).readBytes())
        assertEquals(true, JsPromise().resolvedBy { module.compressionCancel("upload-1", it) })
        assertEquals(true, JsPromise().resolvedBy { module.compressionCancel("never-started", it) })
    }

    @Test
    fun compressVideoRejectsAnUnknownSchemeAFileItCannotReadAndACancel() {
        fun params(uri: String) = JavaOnlyMap.of("uri", uri, "name", "a.mp4",
            "quality", JavaOnlyMap.of("resolution", 720, "audioBitRate", 64000, "videoBitRate", 1000000))
        assertEquals("InvalidUri", JsPromise().rejectedBy { module.compressVideo(params("ftp://example.com/a.mp4"), "upload-1", it) })
        val missing = JsPromise()
        assertEquals("InvalidState", missing.rejectedBy { module.compressVideo(params("file:///sdcard/missing.mp4"), "upload-2", it) })
        assertTrue(missing.error!!["message"].toString().contains("missing.mp4"))

        // A video still being written (a pipe): compressionCancel interrupts the job, which stops at its next read.
        val recording = File(app.filesDir, "live.mp4")
        ProcessBuilder("mkfifo", recording.path).start().waitFor()
        val cancelled = JsPromise()
        module.compressVideo(params(Uri.fromFile(recording).toString()), "upload-3", cancelled.promise)
        recording.outputStream().use { pipe ->
            pipe.write(ByteArray(100))
            assertEquals(true, JsPromise().resolvedBy { module.compressionCancel("upload-3", it) })
            runCatching { pipe.write(ByteArray(100)) }
        }
        assertEquals("Cancelled", cancelled.rejectedBy {})
    }

    @Test
    fun compressVideoThatFailedCanBeRetriedWithTheSameUploadId() {
        fun params(uri: String) = JavaOnlyMap.of("uri", uri, "name", "a.mp4",
            "quality", JavaOnlyMap.of("resolution", 720, "audioBitRate", 64000, "videoBitRate", 1000000))
        assertEquals("InvalidState", JsPromise().rejectedBy { module.compressVideo(params("file:///sdcard/missing.mp4"), "upload-1", it) })
        val video = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(100)) }
        JsPromise().resolvedBy { module.compressVideo(params(Uri.fromFile(video).toString()), "upload-1", it) }
    }
}
