// Stand-in for androidx.photopicker:photopicker-compose (not served; needs the API-36 embedded picker service). The
// system picker is a device service: here its state takes the user's picks through select(), grants them to the host
// and revokes them on deselectUris(), and the picker itself is an empty area of the given size.
package androidx.photopicker.compose

import android.net.Uri
import android.widget.photopicker.EmbeddedPhotoPickerFeatureInfo
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

class EmbeddedPhotoPickerState internal constructor(
    private val onGranted: () -> (List<Uri>) -> Unit,
    private val onRevoked: () -> (List<Uri>) -> Unit,
) {
    private val granted = LinkedHashSet<Uri>()

    /** The picker's current feature info, as last shown. */
    var featureInfo: EmbeddedPhotoPickerFeatureInfo? = null
        internal set

    val selectedUris: List<Uri> get() = granted.toList()

    /** The user picks [uris] in the picker: access to them is granted to the host. */
    fun select(uris: List<Uri>) {
        val added = uris.filter { granted.add(it) }
        if (added.isNotEmpty()) onGranted()(added)
    }

    /** Deselects [uris] in the picker; their access is revoked. */
    suspend fun deselectUris(uris: List<Uri>) {
        val removed = uris.filter { granted.remove(it) }
        if (removed.isNotEmpty()) onRevoked()(removed)
    }
}

@Composable
fun rememberEmbeddedPhotoPickerState(
    onUriPermissionGranted: (List<Uri>) -> Unit = {},
    onUriPermissionRevoked: (List<Uri>) -> Unit = {},
): EmbeddedPhotoPickerState {
    val granted = rememberUpdatedState(onUriPermissionGranted)
    val revoked = rememberUpdatedState(onUriPermissionRevoked)
    return remember { EmbeddedPhotoPickerState({ granted.value }, { revoked.value }) }
}

@Composable
fun EmbeddedPhotoPicker(
    state: EmbeddedPhotoPickerState,
    modifier: Modifier = Modifier,
    embeddedPhotoPickerFeatureInfo: EmbeddedPhotoPickerFeatureInfo,
) {
    state.featureInfo = embeddedPhotoPickerFeatureInfo
    Box(modifier)
}
