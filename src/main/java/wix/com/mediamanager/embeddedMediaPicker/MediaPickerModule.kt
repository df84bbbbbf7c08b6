package wix.com.mediamanager.embeddedMediaPicker

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter

/**
 * React Native module for managing URI permissions for media picker operations.
 * Provides methods to release persisted URI permissions and to keep private copies of media.
 */
@ReactModule(name = MediaPickerModule.NAME)
class MediaPickerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return NAME
    }

    /**
     * Release URI permission for a single URI.
     * Call this when a photo is deleted from your app's memory or UI.
     *
     * @param uriString The URI string to release permissions for
     * @param promise Resolves with true if successful, rejects if the permission could not be released
     */
    @ReactMethod
    fun releaseUriPermission(uriString: String, promise: Promise) {
        try {
            val uri = Uri.parse(uriString)
            // Only the read grant is released. A persisted write grant on the same URI is left in
            // place.
            reactContext.applicationContext.contentResolver.releasePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            FS.log_d(TAG, "Released permission for: $uriString")
            promise.resolve(true)
        } catch (e: SecurityException) {
            SentryLogcatAdapter.e(TAG, "Failed to release permission for: $uriString", e)
            promise.reject("RELEASE_FAILED", "Failed to release URI permission", e)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error releasing permission: $uriString", e)
            promise.reject("RELEASE_ERROR", "Error releasing URI permission", e)
        }
    }

    /**
     * Release URI permissions for multiple URIs at once.
     * Useful for batch operations when multiple photos are deleted.
     *
     * @param uris ReadableArray of URI strings
     * @param promise Resolves with an object containing { success: number, failed: number }
     */
    @ReactMethod
    fun releaseUriPermissions(uris: ReadableArray, promise: Promise) {
        try {
            val contentResolver = reactContext.applicationContext.contentResolver
            var successCount = 0
            var failedCount = 0

            // Entries are released one by one, so a failure at one index does not stop the rest.
            for (i in 0 until uris.size()) {
                try {
                    // Null entries are skipped and counted as neither success nor failure, so
                    // success + failed can be less than uris.size().
                    val uriString = uris.getString(i) ?: continue
                    val uri = Uri.parse(uriString)
                    contentResolver.releasePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    successCount++
                    FS.log_d(TAG, "Released permission for: $uriString")
                } catch (e: SecurityException) {
                    failedCount++
                    SentryLogcatAdapter.w(TAG, "Failed to release permission for URI at index $i", e)
                }
            }

            FS.log_d(TAG, "Released $successCount permissions, $failedCount failures")

            // Resolves even when every entry failed; callers must inspect "failed" rather than
            // rely on rejection.
            val result = WritableNativeMap()
            result.putInt("success", successCount)
            result.putInt("failed", failedCount)
            promise.resolve(result)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error releasing permissions", e)
            promise.reject("RELEASE_ERROR", "Error releasing URI permissions", e)
        }
    }

    /**
     * Check which URI permissions are currently persisted.
     * Useful for debugging and verifying permission state.
     *
     * @param promise Resolves with an array of persisted URI strings
     */
    @ReactMethod
    fun getPersistedUriPermissions(promise: Promise) {
        try {
            val contentResolver = reactContext.applicationContext.contentResolver
            // This is a snapshot of grants taken at call time; it includes both read and write
            // grants.
            val permissions = contentResolver.persistedUriPermissions

            val uriArray = WritableNativeArray()

            FS.log_d(TAG, "=== Checking Persisted Permissions ===")
            FS.log_d(TAG, "Using context: ${reactContext.applicationContext.javaClass.simpleName}")
            FS.log_d(TAG, "Found ${permissions.size} persisted permissions")

            for (perm in permissions) {
                val uriString = perm.uri.toString()
                uriArray.pushString(uriString)
                FS.log_d(TAG, "  - URI: $uriString")
                FS.log_d(TAG, "    Read: ${perm.isReadPermission}, Write: ${perm.isWritePermission}")
                FS.log_d(TAG, "    Granted: ${perm.persistedTime}")
            }

            promise.resolve(uriArray)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error getting persisted permissions", e)
            promise.reject("GET_ERROR", "Error getting persisted URI permissions", e)
        }
    }

    /**
     * Release all persisted URI permissions.
     * Use with caution - this releases every persisted URI permission held by the app.
     *
     * @param promise Resolves with the count of released permissions
     */
    @ReactMethod
    fun releaseAllUriPermissions(promise: Promise) {
        try {
            val contentResolver = reactContext.applicationContext.contentResolver
            // The grant list is read once before the loop, so releases inside the loop do not
            // change what is iterated.
            val permissions = contentResolver.persistedUriPermissions
            var count = 0

            for (perm in permissions) {
                try {
                    // Only the read flag is released here too, so a URI that also holds a
                    // persisted write grant stays listed afterwards.
                    contentResolver.releasePersistableUriPermission(
                        perm.uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    // count counts only successful releases; failures are logged and are neither
                    // counted nor reported.
                    count++
                    FS.log_d(TAG, "Released permission for: ${perm.uri}")
                } catch (e: SecurityException) {
                    SentryLogcatAdapter.w(TAG, "Failed to release permission for: ${perm.uri}", e)
                }
            }

            FS.log_d(TAG, "Released $count total permissions")
            promise.resolve(count)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error releasing all permissions", e)
            promise.reject("RELEASE_ERROR", "Error releasing all URI permissions", e)
        }
    }

    /**
     * Copy URIs to app's private storage for permanent access.
     * Useful when you need to keep images even after temporary URI access expires.
     *
     * @param uris ReadableArray of URI strings to copy
     * @param promise Resolves with an object containing:
     *   - uris: Array of new file URIs
     *   - success: Number of successful copies
     *   - failed: Number of failed copies
     */
    @ReactMethod
    fun copyUrisToPrivateStorage(uris: ReadableArray, promise: Promise) {
        try {
            val context = reactContext.applicationContext
            val resultArray = WritableNativeArray()
            var successCount = 0
            var failedCount = 0

            for (i in 0 until uris.size()) {
                try {
                    // As in releaseUriPermissions, null entries are skipped and counted in neither
                    // total.
                    val uriString = uris.getString(i) ?: continue
                    val uri = Uri.parse(uriString)

                    val copiedUri = UriCopyHelper.copyUriToPrivateStorage(context, uri)
                    // A null result counts as a failure without throwing; both paths add to
                    // failedCount.
                    if (copiedUri != null) {
                        // Only successful copies are pushed, so positions in "uris" do not line up
                        // with positions in the input. For example, with inputs [a, b, c] and b
                        // failing, the result is [a', c'].
                        resultArray.pushString(copiedUri.toString())
                        successCount++
                        FS.log_d(TAG, "Copied URI: $uriString -> $copiedUri")
                    } else {
                        failedCount++
                        SentryLogcatAdapter.w(TAG, "Failed to copy URI: $uriString")
                    }
                } catch (e: Exception) {
                    failedCount++
                    SentryLogcatAdapter.e(TAG, "Error copying URI at index $i", e)
                }
            }

            FS.log_d(TAG, "Copy results: $successCount successful, $failedCount failed")

            val result = WritableNativeMap()
            result.putArray("uris", resultArray)
            result.putInt("success", successCount)
            result.putInt("failed", failedCount)
            promise.resolve(result)
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error copying URIs to private storage", e)
            promise.reject("COPY_ERROR", "Error copying URIs", e)
        }
    }

    /**
     * Delete a file from app's private storage by its file URI.
     *
     * @param fileUri The file:// URI to delete
     * @param promise Resolves with true if file was deleted, false otherwise
     */
    @ReactMethod
    fun deletePrivateFile(fileUri: String, promise: Promise) {
        try {
            val context = reactContext.applicationContext
            val uri = Uri.parse(fileUri)

            val deleted = UriCopyHelper.deleteFile(context, uri)
            // A file that was not deleted resolves false rather than rejecting; only a thrown
            // exception rejects.
            if (deleted) {
                FS.log_d(TAG, "Deleted file: $fileUri")
                promise.resolve(true)
            } else {
                promise.resolve(false)
            }
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Error deleting file: $fileUri", e)
            promise.reject("DELETE_ERROR", "Error deleting file", e)
        }
    }

    companion object {
        const val NAME = "MediaPickerModule"
        private const val TAG = "MediaPickerModule"
    }
}
