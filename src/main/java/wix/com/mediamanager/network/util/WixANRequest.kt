package wix.com.mediamanager.network.util

import com.androidnetworking.common.ANRequest
import com.androidnetworking.utils.Utils
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.net.URLEncoder

/**
 * ANRequest providing custom functionality for uploading multipart file requests.
 */
class WixANRequest(
    builder: ANRequest.MultiPartBuilder<out ANRequest.MultiPartBuilder<*>>,
    private val partsContent: List<WixPartContent>?
) : ANRequest<WixANRequest>(builder) {

    override fun getMultiPartRequestBody(): RequestBody {
        // Attempt to build request body via reflection
        val reflectedRequestBody = getMultiPartRequestBodyViaReflection()
        // Falls back to the library's own body, which lacks the content URI parts, if reflection
        // fails.
        return reflectedRequestBody ?: super.getMultiPartRequestBody()
    }

    /**
     * Retrieves WixMultiPartBuilder customized upload values via reflection
     * and inserts them into a valid MultipartBody.
     *
     * Relies on private fields of the Android Networking library;
     * returns null when building fails.
     */
    private fun getMultiPartRequestBodyViaReflection(): MultipartBody? {
        // Parts are added in order: string values, then files, then content URIs.
        val builder = MultipartBody.Builder()
        try {
            // Add multi part body type
            builder.setType(getCustomMediaType() ?: MultipartBody.FORM)

            // Parts.
            // Add values
            getMMultiPartParameterMap().forEach { (key, value) ->
                val mediaType = if (value.contentType != null) MediaType.parse(value.contentType) else null
                // A null media type sends the value without a Content-Type header.
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"$key\""),
                        RequestBody.create(mediaType, value.value)
                )
            }

            // Add files
            getMMultiPartFileMap().forEach { (key, multiFiles) ->
                multiFiles.forEach { multi ->
                    val encodedName = URLEncoder.encode(multi.file.name, "UTF-8")
                    // Without an explicit type the MIME type is guessed from the encoded file
                    // name's extension.
                    val requestBody = RequestBody.create(
                            if (multi.contentType != null) MediaType.parse(multi.contentType) else MediaType.parse(Utils.getMimeType(encodedName)),
                            multi.file)
                    builder.addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"$key\"; filename=\"$encodedName\""),
                            requestBody)
                }
            }

            // Add content parts.
            partsContent?.forEach {
                // Encoding keeps quotes and non-ASCII characters from breaking the
                // Content-Disposition header; for example a space becomes "+".
                val encodedName = URLEncoder.encode(it.filename, "UTF-8")
                // The body streams from the URI when written, so the content is not read here.
                val contentPartRequestBody = WixContentPartRequestBody(it.uri, it.context.contentResolver)
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"${it.key}\"; filename=\"$encodedName\""),
                        contentPartRequestBody)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure, including a missing private field, discards every part built so far.
            return null
        }
        return builder.build()
    }
}
