package wix.com.mediamanager.commons.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/** The MIME type for the file's extension, or null when the extension is unknown. */
fun File.getMimeType(): String? =
    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())

/** Deletes the file on a worker thread, then calls [onDeleted] with the result there. */
fun File.deleteAsync(onDeleted: (Boolean) -> Unit) {
    thread(name = "deleteAsync") { onDeleted(delete()) }
}

/** Asks the media scanner to add the file to MediaStore, if it exists. */
fun Context.notifyMediaScannerAboutNewFile(file: File) {
    if (file.exists()) {
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}

/** Writes the bitmap to [file] as a JPEG and recycles it. */
fun Bitmap.saveToFileAsJPGAndRecycle(file: File) {
    try {
        FileOutputStream(file).use { compress(Bitmap.CompressFormat.JPEG, 90, it) }
    } finally {
        recycle()
    }
}
