package wix.com.mediamanager.network.util

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Provide content-based part upload information based on uri.
 */
class WixContentPartRequestBody(
        private val uri: Uri,
        private val contentResolver: ContentResolver ) : RequestBody() {
    /**
     * Null when the resolver cannot report a type, so the part carries no Content-Type.
     */
    override fun contentType(): MediaType? = if(contentResolver.getType(uri) != null) contentResolver.getType(uri)!!.toMediaTypeOrNull() else null

    /**
     * Each call reopens the stream, so the body can be written again on a retry.
     */
    override fun writeTo(sink: BufferedSink) {
        // Read in content in a stream, using source and sink.
        contentResolver.openInputStream(uri)?.source()?.use { contentStream ->
            sink.writeAll(contentStream)
        } ?: throw IllegalStateException("Unable open content Uri: $uri")
    }
}
