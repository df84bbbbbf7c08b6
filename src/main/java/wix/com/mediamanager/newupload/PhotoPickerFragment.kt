package wix.com.mediamanager.newupload

import android.net.Uri
import android.os.Build
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.fragment.app.Fragment

class PhotoPickerFragment(private val multiSelectLimit: Int? = null) : Fragment() {
    companion object {
        /**
         * Replaced on each openPicker call, so only the latest caller receives a result. Held here,
         * not per instance, so a fragment rebuilt with its activity still delivers the pick.
         */
        private var callback: ((Uri?) -> Unit)? = null
        private var callbackMultiple: ((List<Uri>) -> Unit)? = null
    }

    /**
     * Registered at construction, before the fragment is created, as registerForActivityResult
     * requires.
     */
    private val pickMedia =
        registerForActivityResult(PickVisualMedia()) { uri ->
            // Passes the picked uri, or null on cancel, to the active callback
            callback?.invoke(uri)
        }

    /**
     * Builds the multi-select picker contract for [multiSelectLimit].
     *
     * - When [multiSelectLimit] is at least 1: uses it as the limit, with 1 raised to 2.
     * - Otherwise: the platform picker maximum where the version check allows it, else unlimited.
     */
    fun createMultipleVisualMediaPicker(): PickMultipleVisualMedia {
        if (multiSelectLimit != null && multiSelectLimit >= 1) {
            // A limit of 1 is raised to 2, so a request for one item still lets the user pick two
            // here.
            return if (multiSelectLimit == 1) PickMultipleVisualMedia(2)
            else PickMultipleVisualMedia(multiSelectLimit)
        }
        val maxItems = when {
            Build.VERSION.SDK_INT >= 33 -> MediaStore.getPickImagesMaxLimit()
            // Below API 33 the picker maximum is only read when the extension check reports at
            // least 2; otherwise no cap is passed.
            Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2 ->
                MediaStore.getPickImagesMaxLimit()
            else -> Int.MAX_VALUE
        }
        return PickMultipleVisualMedia(maxItems)
    }

    private val pickMultipleMedia =
        registerForActivityResult(createMultipleVisualMediaPicker()) { uris ->
            // An empty result is delivered as an empty list so the caller can
            // treat it as a cancellation
            if (uris.isNotEmpty()) {
                callbackMultiple?.invoke(uris)
            } else {
                callbackMultiple?.invoke(emptyList())
            }
        }

    fun openPicker(mediaType: PickVisualMedia.VisualMediaType, cb: (Uri?) -> Unit) {
        callback = cb
        pickMedia.launch(PickVisualMediaRequest(mediaType))
    }

    fun openMultiplePicker(mediaType: PickVisualMedia.VisualMediaType, cb: (List<Uri>) -> Unit) {
        callbackMultiple = cb
        pickMultipleMedia.launch(PickVisualMediaRequest(mediaType))
    }
}
