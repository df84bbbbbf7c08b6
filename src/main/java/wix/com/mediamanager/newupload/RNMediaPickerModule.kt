/*
 * Gives React Native JavaScript a way to pick media, and settles each call's promise with metadata
 * maps for the chosen items. Image and video requests go through a PhotoPickerFragment attached by
 * tag to the current FragmentActivity, and the result comes back through that fragment's callback.
 * Requests that include documents or audio start an ACTION_OPEN_DOCUMENT intent instead. For
 * those, the promise and any selection limit are parked in fields and settled later by the
 * activity event listener registered in init. The two fields form a single pending slot, so a new
 * document launch replaces an earlier pending one, and both are cleared once a result with a
 * matching request code arrives.
 */
package wix.com.mediamanager.newupload

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.module.annotations.ReactModule
import io.sentry.android.core.SentryLogcatAdapter
import java.util.Locale
import wix.com.mediamanager.util.MediaMetadataHelper

@ReactModule(name = RNMediaPickerModule.NAME)
class RNMediaPickerModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Only the document picker uses this pending promise. It is set just before the intent starts
     * and is read back in onActivityResult, because that result does not arrive through a callback
     * tied to the call.
     */
    private var pickerPromise: Promise? = null
    /**
     * Only the multi-document path sets this. It is applied after selection by truncating the
     * returned uris, because the document intent cannot cap the count itself.
     */
    private var documentMultiSelectLimit: Int? = null

    companion object {
        const val NAME = "RNMediaPicker"
        /**
         * Request codes let onActivityResult ignore results from unrelated activities. They also
         * let it choose between resolving a single map and resolving an array.
         */
        const val IMAGE_PICKER_REQUEST = 1
        const val DOCUMENT_PICKER_REQUEST = 2
        const val DOCUMENT_PICKER_MULTI_REQUEST = 3
        /**
         * These are the error codes passed to promise.reject. The no-data code is also used when a
         * document pick returns nothing.
         */
        const val E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND"
        const val E_PICKER_CANCELLED = "E_PICKER_CANCELLED"
        const val E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST"
        const val E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER"
    }

    /**
     * Collects the single uri and the clip data uris in that order, then tries to persist access
     * to each one. A null intent gives an empty list, which the caller treats as no data.
     */
    private fun extractUrisFromIntent(data: Intent?): List<Uri> {
        if (data == null) return emptyList()

        val uris = mutableListOf<Uri>()

        // Collect URI (single selection)
        data.data?.let { uris.add(it) }

        // Collect ClipData URIs (multi-selection)
        data.clipData?.let { clipData ->
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uris.add(it) }
            }
        }

        // Persist the granted read/write permissions for each URI
        val takeFlags = data.flags and
            (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        for (uri in uris) {
            try {
                reactApplicationContext.contentResolver
                    .takePersistableUriPermission(uri, takeFlags)
            } catch (_: SecurityException) {
                // Persisting is best effort; failures are ignored
            }
        }

        return uris
    }

    /**
     * Converts a list of [Uri] instances into a [WritableArray] by extracting metadata
     * for each URI and pushing the resulting maps into the array.
     */
    private fun convertUrisToWritableArray(uris: List<Uri>): WritableArray {
        // The array order follows the uri order, so the single-document path can take index 0 as
        // the picked item.
        val array = Arguments.createArray()
        for (uri in uris) {
            val metadata = MediaMetadataHelper.extractMetadata(
                reactApplicationContext,
                uri,
            )
            array.pushMap(metadata)
        }
        return array
    }

    /**
     * Private helper that truncates [uris] to the given [limit].
     * Returns the list unchanged if [limit] is null or <= 0.
     */
    private fun limitUris(uris: List<Uri>, limit: Int?): List<Uri> =
        if (limit != null && limit > 0) uris.take(limit) else uris

    // ==================== Helper Methods ====================

    private fun containsDocuments(filters: ReadableArray): Boolean =
        filters.toMediaFilterList().contains(MediaTypeFilter.DOCUMENTS)

    /**
     * Audio goes through the document picker because the visual media picker only offers images
     * and videos.
     */
    private fun containsAudio(filters: ReadableArray): Boolean =
        filters.toMediaFilterList().contains(MediaTypeFilter.AUDIO)

    /**
     * Maps [mediaTypeFilters] to the visual media type used to configure the photo picker.
     *
     * An empty filter list, or one with both images and videos, shows images and videos.
     */
    private fun getVisualMediaType(mediaTypeFilters: ReadableArray): PickVisualMedia.VisualMediaType {
        // The filters are parsed once so that each branch below checks the same list, with unknown
        // strings already dropped.
        val filters = mediaTypeFilters.toMediaFilterList()
        return when {
            // Empty array means "no filter" — do not restrict the picker
            filters.isEmpty() -> PickVisualMedia.ImageAndVideo

            // Both images and videos requested — combine them into a single picker instance
            filters.contains(MediaTypeFilter.IMAGES) &&
                filters.contains(MediaTypeFilter.VIDEOS) -> PickVisualMedia.ImageAndVideo

            // Both of these are reached only when exactly one of images or videos is in the list,
            // since the combined case was handled above.
            filters.contains(MediaTypeFilter.IMAGES)  -> PickVisualMedia.ImageOnly
            filters.contains(MediaTypeFilter.VIDEOS)  -> PickVisualMedia.VideoOnly

            // Fallback (should not be reached due to early return in pickMedia/pickMultipleMedia)
            else -> PickVisualMedia.ImageOnly
        }
    }

    // Initialize activity event listener for picker results
    private val activityEventListener = object : BaseActivityEventListener() {
        // Receives every activity result delivered to this module's context, not just the ones
        // from this picker.
        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
        ) {
            // Any other request code is left untouched for other listeners.
            when (requestCode) {
                IMAGE_PICKER_REQUEST,
                DOCUMENT_PICKER_REQUEST,
                DOCUMENT_PICKER_MULTI_REQUEST -> {
                    // If nothing is pending, for example when a promise was already settled, the
                    // result is dropped.
                    pickerPromise?.let { promise ->
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                // Single-image results resolve with the uri string itself rather
                                // than a metadata map.
                                if (requestCode == IMAGE_PICKER_REQUEST) {
                                    // Single photo picker result
                                    val uri = data?.data
                                    if (uri != null) {
                                        promise.resolve(uri.toString())
                                    } else {
                                        promise.reject(
                                            E_NO_IMAGE_DATA_FOUND,
                                            "No image data found",
                                        )
                                    }
                                } else {
                                    // Document picker result (single or multi)
                                    val uris = extractUrisFromIntent(data)
                                    // Covers both a null intent and an intent that carried neither
                                    // data nor clip data.
                                    if (uris.isEmpty()) {
                                        promise.reject(
                                            E_NO_IMAGE_DATA_FOUND,
                                            "No document data found",
                                        )
                                    } else {
                                        // Example: with a limit of 3, a pick of 5 documents
                                        // resolves with the first 3. A null limit, or one of 0 or
                                        // less, keeps all 5.
                                        val limited = limitUris(uris, documentMultiSelectLimit)
                                        val results = convertUrisToWritableArray(limited)
                                        if (requestCode == DOCUMENT_PICKER_MULTI_REQUEST) {
                                            promise.resolve(results)
                                        } else {
                                            // The single-document request resolves with the first
                                            // map only, even when the intent carried more than one
                                            // uri.
                                            promise.resolve(results.getMap(0))
                                        }
                                    }
                                }
                            }
                            // Any other result code falls through without settling the promise,
                            // but the slot below is still cleared.
                            Activity.RESULT_CANCELED -> {
                                promise.reject(E_PICKER_CANCELLED, "Picker was cancelled")
                            }
                        }
                        // Clearing both fields after handling means a late duplicate result cannot
                        // settle the same promise twice, and a stale limit cannot carry over to a
                        // later pick.
                        pickerPromise = null
                        documentMultiSelectLimit = null
                    }
                }
            }
        }
    }

    /**
     * The listener is registered for the module's lifetime, so document results can reach it no
     * matter which call launched the picker.
     */
    init {
        reactContext.addActivityEventListener(activityEventListener)
    }

    /**
     * JavaScript looks up the module by this name.
     */
    override fun getName(): String = NAME

    /**
     * Picks a single item. Documents or audio go to the intent picker, and anything else goes to
     * the fragment-based visual picker, which resolves one metadata map or rejects on cancel.
     */
    @ReactMethod
    fun pickMedia(mediaTypeFilters: ReadableArray, promise: Promise) {
        // A FragmentActivity is required because the visual picker lives in a fragment added
        // through supportFragmentManager.
        val activity = currentActivity as? FragmentActivity
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity is not a FragmentActivity")
            return
        }

        // This check runs before the UI-thread hop, so a filter list such as images plus documents
        // uses the document picker with both MIME groups.
        if (containsDocuments(mediaTypeFilters) || containsAudio(mediaTypeFilters)) {
            launchDocumentPicker(allowMultiple = false, mediaTypeFilters, promise)
            return
        }

        // Fragment transactions and the picker launch run on the UI thread. Exceptions inside this
        // block reject the promise instead of reaching the caller.
        activity.runOnUiThread {
            try {
                val fragmentManager = activity.supportFragmentManager
                // One fragment per activity is kept by tag. Its multiSelectLimit is fixed at
                // creation, so multi-pick replaces it to apply its own limit.
                var fragment = fragmentManager.findFragmentByTag("PhotoPickerFragment")
                        as? PhotoPickerFragment

                // A reused fragment may carry a multi-select limit, but the single picker ignores
                // that limit.
                if (fragment == null) {
                    fragment = PhotoPickerFragment()
                    // commitNow attaches the fragment synchronously, so it is in place before its
                    // picker is launched just below.
                    fragmentManager.beginTransaction()
                        .add(fragment, "PhotoPickerFragment")
                        .commitNow()
                }

                // The callback is stored in the fragment's companion object, so a later openPicker
                // call replaces it.
                fragment.openPicker(getVisualMediaType(mediaTypeFilters)) { uri: Uri? ->
                    if (uri != null) {
                        val metadata = MediaMetadataHelper.extractMetadata(
                            reactApplicationContext,
                            uri,
                        )
                        promise.resolve(metadata)
                    } else {
                        promise.reject(E_PICKER_CANCELLED, "Image picker was cancelled")
                    }
                }
            } catch (e: Exception) {
                // The failure is logged before rejecting, so the error message shows up both on
                // the JavaScript side and in the logs.
                SentryLogcatAdapter.e("ImagePickerModule", "Error launching picker: ${e.message}")
                promise.reject(E_FAILED_TO_SHOW_PICKER, e.message ?: "Unknown error")
            }
        }
    }

    /**
     * Picks several items. Documents or audio go to the intent picker with ClipData results, and
     * images and videos go to a fresh fragment whose contract carries the limit.
     */
    @ReactMethod
    fun pickMultipleMedia(
        mediaTypeFilters: ReadableArray,
        multiSelectLimit: Int?,
        promise: Promise,
    ) {
        val activity = currentActivity as? FragmentActivity
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity is not a FragmentActivity")
            return
        }

        if (containsDocuments(mediaTypeFilters) || containsAudio(mediaTypeFilters)) {
            // The limit is stored before launch because only the activity result handler can apply
            // it.
            documentMultiSelectLimit = multiSelectLimit
            launchDocumentPicker(allowMultiple = true, mediaTypeFilters, promise)
            return
        }

        activity.runOnUiThread {
            try {
                val fragmentManager = activity.supportFragmentManager
                var fragment = fragmentManager.findFragmentByTag("PhotoPickerFragment")
                        as? PhotoPickerFragment

                // The old fragment is removed first so only one fragment holds the tag, and the
                // fragment added below carries the new limit.
                if (fragment != null) {
                    fragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitNow()
                }
                fragment = PhotoPickerFragment(multiSelectLimit)
                fragmentManager.beginTransaction()
                    .add(fragment, "PhotoPickerFragment")
                    .commitNow()

                // On this path no limitUris call is made. The count is capped by the picker
                // contract built from multiSelectLimit, where a limit of 1 becomes 2.
                fragment.openMultiplePicker(getVisualMediaType(mediaTypeFilters)) { uris: List<Uri>? ->
                    // An empty list means the user cancelled the picker
                    if (uris != null) {
                        // The fragment reports a cancelled multi-pick as an empty list, so an
                        // empty list is rejected as a cancel.
                        if (uris.isNotEmpty()) {
                            val writableArray = convertUrisToWritableArray(uris)
                            promise.resolve(writableArray)
                        } else {
                            promise.reject(E_PICKER_CANCELLED, "Image picker was cancelled")
                        }
                    }
                }
            } catch (e: Exception) {
                SentryLogcatAdapter.e("ImagePickerModule", "Error launching picker: ${e.message}")
                promise.reject(E_FAILED_TO_SHOW_PICKER, e.message ?: "Unknown error")
            }
        }
    }

    // Document picker constants
    private val DOCUMENT_MIME_TYPES = arrayOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/pdf",
        "application/rtf",
        "text/*",
    )

    /**
     * Builds an open-document intent whose MIME types come from the filters, parks the promise,
     * and starts the activity. The result is handled by activityEventListener under the chosen
     * request code.
     */
    private fun launchDocumentPicker(
        allowMultiple: Boolean,
        mediaTypeFilters: ReadableArray,
        promise: Promise,
    ) {
        // Any Activity works here, because only startActivityForResult is needed.
        val activity = currentActivity
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity does not exist")
            return
        }

        // CATEGORY_OPENABLE limits results to uris that can be opened as streams.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            // The persistable grant is requested so extractUrisFromIntent can later call
            // takePersistableUriPermission on the returned uris.
            addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val filters = mediaTypeFilters.toMediaFilterList()
        val mimeTypes = mutableListOf<String>()

        // Each filter adds its MIME group independently, so duplicate filters have no extra
        // effect.
        if (filters.contains(MediaTypeFilter.DOCUMENTS)) {
            mimeTypes.addAll(DOCUMENT_MIME_TYPES)
        }
        if (filters.contains(MediaTypeFilter.IMAGES)) {
            mimeTypes.add("image/*")
        }
        if (filters.contains(MediaTypeFilter.VIDEOS)) {
            mimeTypes.add("video/*")
        }
        if (filters.contains(MediaTypeFilter.AUDIO)) {
            mimeTypes.add("audio/*")
        }

        when {
            // Falls back to all types when no known filter produced a MIME type.
            mimeTypes.isEmpty() -> intent.type = "*/*"
            mimeTypes.size == 1 -> intent.type = mimeTypes.first()
            !filters.contains(MediaTypeFilter.DOCUMENTS) -> intent.type = "*/*"
            else -> {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            }
        }

        // The promise is stored before the activity starts, so it is already in place when the
        // listener receives the result.
        pickerPromise = promise
        val requestCode = if (allowMultiple) DOCUMENT_PICKER_MULTI_REQUEST
            else DOCUMENT_PICKER_REQUEST
        // The request code decides whether the listener resolves an array or a single map.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Parses filter strings case-insensitively using the root locale, so device language does not
     * change the casing. Null or unknown entries are dropped and duplicates are kept, and both
     * "music" and "audio" map to AUDIO. Example: ["images", "Music", "gif"] gives [IMAGES, AUDIO].
     */
    fun ReadableArray.toMediaFilterList(): List<MediaTypeFilter> =
        (0 until this.size()).mapNotNull { i ->
            when (this.getString(i)?.uppercase(Locale.ROOT)) {
                "IMAGES" -> MediaTypeFilter.IMAGES
                "VIDEOS" -> MediaTypeFilter.VIDEOS
                "DOCUMENTS" -> MediaTypeFilter.DOCUMENTS
                "MUSIC", "AUDIO" -> MediaTypeFilter.AUDIO
                else -> null
            }
        }
}
