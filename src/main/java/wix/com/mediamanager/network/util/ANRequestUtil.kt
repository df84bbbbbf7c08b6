package wix.com.mediamanager.network.util

import com.androidnetworking.common.ANRequest
import com.androidnetworking.model.MultipartFileBody
import com.androidnetworking.model.MultipartStringBody
import okhttp3.MediaType

/**
 * Accessors that read private ANRequest fields via reflection, needed for
 * multi-part request uploading.
 */

/**
 * Return custom media type specified by multi part builder.
 */
fun ANRequest<*>.getCustomMediaType(): MediaType? = getCustomMediaTypeValue(this)

/**
 * Return multi part parameter map.
 */
fun ANRequest<*>.getMMultiPartParameterMap(): HashMap<String, MultipartStringBody> = getMultiPartParameterMapValue(this)

/**
 * Return multi part file map.
 */
fun ANRequest<*>.getMMultiPartFileMap(): HashMap<String, List<MultipartFileBody>> = getMultiPartFileMapValue(this)

/**
 * Get multi part parameter map.
 */
@Suppress("UNCHECKED_CAST")
private fun getMultiPartParameterMapValue(request: ANRequest<*>): HashMap<String, MultipartStringBody> {
    // Field names must match the library's private fields exactly; a rename there throws
    // NoSuchFieldException here.
    val field = ANRequest::class.java.getDeclaredField("mMultiPartParameterMap");
    // The field is private, so access checks must be lifted before reading it.
    field.isAccessible = true;
    // The returned map is the request's own instance, not a copy.
    return field.get(request) as HashMap<String, MultipartStringBody>;
}

/**
 * Get multi part file map from field.
 */
@Suppress("UNCHECKED_CAST")
private fun getMultiPartFileMapValue(request: ANRequest<*>): HashMap<String, List<MultipartFileBody>> {
    val field = ANRequest::class.java.getDeclaredField("mMultiPartFileMap");
    field.isAccessible = true;
    return field.get(request) as HashMap<String, List<MultipartFileBody>>;
}

/**
 * Get custom requested media type if available.
 */
private fun getCustomMediaTypeValue(request: ANRequest<*>): MediaType? {
    val field = ANRequest::class.java.getDeclaredField("customMediaType");
    field.isAccessible = true;
    // Safe cast yields null when no custom type was set by the builder.
    return field.get(request) as? MediaType;
}
