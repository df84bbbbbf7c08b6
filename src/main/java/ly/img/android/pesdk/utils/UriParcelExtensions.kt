/*
 * Rewrites an android.resource URI that holds only a numeric resource id into package/type/name
 * form by looking the id up in the app Resources. Every other URI is returned unchanged, and
 * decoding returns its URI as it is.
 */
package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import ly.img.android.SdkUtils

/**
 * The uri as it is written into a parcel: a resource uri that names its resource by number
 * (`android.resource://package/1234`) is written by type and name, which stay valid across app builds.
 */
fun Uri.encodeForParcel(): Uri {
    // Only android.resource URIs with exactly one path segment are candidates.
    if (scheme != ContentResolver.SCHEME_ANDROID_RESOURCE || pathSegments.size != 1) return this
    // A single segment that is not a number is already a name, so the URI is kept.
    val id = pathSegments[0].toIntOrNull() ?: return this
    return try {
        val resources = SdkUtils.getAppResources()
        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${resources.getResourcePackageName(id)}/${resources.getResourceTypeName(id)}/${resources.getResourceEntryName(id)}")
    } catch (e: Exception) {
        this
    }
}

/** The uri read back from a parcel (written by [encodeForParcel]). */
fun Uri.decodeFromParcel(): Uri = this
