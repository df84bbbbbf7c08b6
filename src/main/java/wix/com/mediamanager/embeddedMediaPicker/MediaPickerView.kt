/*
 * Hosts an embedded photo picker, built with Compose, inside a FrameLayout. The public properties
 * write into MutableStateFlows, and the composition collects those flows, so each assignment
 * recomposes PhotoPicker with the new values. Inside PhotoPicker, permission grants and
 * revocations go to handleUrisSelected and handleUrisRevoked. These keep a remembered attachments
 * list and, when private storage is on, copy each granted item and record an original-to-private
 * mapping. PhotoPicker also hands clear and deselect closures back to the view, which stores them
 * for the FromJs calls. onItemsSelected gets true after grants and false after any removal, with
 * the full list in ALL mode or only the changed URIs in SINGLE mode.
 */
package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.photopicker.EmbeddedPhotoPickerFeatureInfo
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.photopicker.compose.EmbeddedPhotoPicker
import androidx.photopicker.compose.EmbeddedPhotoPickerState
import androidx.photopicker.compose.rememberEmbeddedPhotoPickerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import wix.com.mediamanager.util.MediaMetadataHelper

class MediaPickerView(context: Context) : FrameLayout(context) {
    /**
     * The composition is disposed when the view leaves the window, and the remembered attachments
     * and uriMapping inside PhotoPicker are lost with it.
     */
    private val compose = ComposeView(context).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // Render the ComposeView on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // State flows are accessed natively via mediaPickerView.selectionMode = value
    private val selectionModeFlow = MutableStateFlow(SelectionMode.ALL)
    /**
     * When true, granted items are copied and the copies, not the originals, are reported through
     * onItemsSelected.
     */
    private val storeInPrivateStorageFlow = MutableStateFlow(false)
    /**
     * A null limit, like a null tint colour or media type, leaves the picker builder's own default
     * in place.
     */
    private val multiSelectLimitFlow = MutableStateFlow<Int?>(null)
    private val tintColorFlow = MutableStateFlow<Int?>(null)
    private val mediaTypeFlow = MutableStateFlow<String?>(null)
    /**
     * Public so callers can set it directly. PhotoPicker's onSelectedUrisApplied resets it to
     * empty once a non-empty list has been seen.
     */
    val selectedUrisToApplyFlow = MutableStateFlow<List<String>>(emptyList()) // URIs that should be shown as selected
    
    /**
     * In ALL mode this receives the whole current attachment list. In SINGLE mode it receives only
     * the URIs that were just added or removed, one call per URI for JS-driven removals.
     */
    var onItemsSelected: ((List<Uri>, Boolean) -> Unit)? = null
    
    // Enable automatic cleanup of all resources when view is unmounted
    var autoCleanupOnUnmount: Boolean = false

    // Registered by PhotoPicker through onRegisterHandlers.
    private var clearSelectionHandler: (() -> Unit)? = null
    /**
     * Both handlers stay null until PhotoPicker's first LaunchedEffect(Unit) runs, so FromJs calls
     * made before then do nothing.
     */
    private var deselectByUrisHandler: ((List<String>) -> Unit)? = null

    /**
     * Clears the embedded picker's selection
     */
    fun clearSelectionFromJs() {
        // A safe call, so this is a no-op before the picker has registered its controllers.
        clearSelectionHandler?.invoke()
    }

    /**
     * Removes specific URIs from the picker's selection, preserving remaining selections.
     */
    fun deselectByUrisFromJs(uriStrings: List<String>) {
        // Matches by exact string, and with private storage on these must be the private copy URIs
        // that were reported.
        deselectByUrisHandler?.invoke(uriStrings)
    }
    
    // Track all copied file URIs for cleanup
    private val copiedFileUris = mutableListOf<Uri>()

    init {
        // The ComposeView fills the whole frame, and setContent is called only after it has been
        // added.
        addView(compose, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setPickerContent()
    }

    private fun setPickerContent() {
        // Each call replaces the composition content. Because each flow is collected as state, a
        // later property assignment recomposes PhotoPicker with the new value.
        compose.setContent {
            // Collect as state to ensure updates happen properly
            val selectionMode by selectionModeFlow.collectAsState()
            val storePrivate by storeInPrivateStorageFlow.collectAsState()
            val multiSelectLimit by multiSelectLimitFlow.collectAsState()
            val tintColor by tintColorFlow.collectAsState()
            val mediaType by mediaTypeFlow.collectAsState()
            val selectedUris by selectedUrisToApplyFlow.collectAsState()

            // tintColor feeds both the light and the dark accent colour.
            PhotoPicker(
                context = context,
                selectionMode = selectionMode,
                storeInPrivateStorage = storePrivate,
                accentColor = tintColor,
                accentColorDark = tintColor,
                mediaFilter = mediaType,
                maxSelectionLimit = multiSelectLimit,
                selectedUrisToApply = selectedUris,
                onSelectedUrisApplied = {
                    // Clear the selection list after it has been applied
                    selectedUrisToApplyFlow.value = emptyList()
                },
                onItemsSelected = { uris, isDirectICloud ->
                    onItemsSelected?.invoke(uris, isDirectICloud)
                },
                onUrisCopied = { newUris ->
                    copiedFileUris.addAll(newUris)
                },
                registerExternalControllers = { clear, deselect ->
                    clearSelectionHandler = clear
                    deselectByUrisHandler = deselect
                }
            )
        }
    }

    /**
     * Re-sets the Compose picker content, applying [uriStrings] as the selection.
     */
    fun restoreContent(uriStrings: List<String> = emptyList()) {
        // The flow is written before the content is re-set, so the new composition reads these
        // URIs on its first pass.
        selectedUrisToApplyFlow.value = uriStrings
        setPickerContent()
    }
    
    /**
     * Cleanup all copied files
     */
    fun cleanupCopiedFiles() {
        // The view's context is swapped for the application context before the copied files are
        // deleted.
        val context = context.applicationContext
        copiedFileUris.forEach { uri ->
            try {
                // A failure on one file is ignored, so the rest are still attempted.
                UriCopyHelper.deleteFile(context, uri)
            } catch (e: Exception) {
                // Continue with the remaining files
            }
        }
        // The list is cleared even after failed deletes, so those files are not tried again by
        // this view.
        copiedFileUris.clear()
    }
    
    
    /**
     * Called when view is attached to window (mounted)
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cleanup runs on attach, not on detach. Copies recorded during an earlier attachment are
        // deleted when the view is mounted again.
        if (autoCleanupOnUnmount) {
            // Auto cleanup on mount if flag is set
            if (copiedFileUris.isNotEmpty()) {
                cleanupCopiedFiles()
            }
            MediaMetadataHelper.cleanupThumbnails()
        }
    }
    
    /**
     * Called when view is detached from window (unmounted)
     */
    override fun onDetachedFromWindow() {
        // Only calls super, so no files are deleted on detach.
        super.onDetachedFromWindow()
    }
    
    /**
     * Show/hide the picker UI
     */
    fun setPickerVisible(visible: Boolean) {
        // Only the ComposeView child is hidden. The FrameLayout keeps its own visibility and
        // layout.
        compose.visibility = if (visible) View.VISIBLE else View.GONE
    }
    var selectionMode: SelectionMode
        get() = selectionModeFlow.value
        set(value) {
            selectionModeFlow.value = value
        }

    var storeInPrivateStorage: Boolean
        get() = storeInPrivateStorageFlow.value
        set(value) {
            storeInPrivateStorageFlow.value = value
        }

    var multiSelectLimit: Int?
        get() = multiSelectLimitFlow.value
        set(value) {
            multiSelectLimitFlow.value = value
        }

    var tintColor: Int?
        get() = tintColorFlow.value
        set(value) {
            tintColorFlow.value = value
        }

    var mediaType: String?
        get() = mediaTypeFlow.value
        set(value) {
            mediaTypeFlow.value = value
        }
}

/**
 * Wildcard MIME types passed to setMimeTypes: "All" joins both lists into two entries.
 */
private val PHOTO_MIME_TYPES: List<String> = listOf("image/*")
private val VIDEO_MIME_TYPES: List<String> = listOf("video/*")

@Composable
fun PhotoPicker(
  context: Context,
  selectionMode: SelectionMode,
  storeInPrivateStorage: Boolean,
  accentColor: Int?,
  accentColorDark: Int?,
  mediaFilter: String?,
  maxSelectionLimit: Int?,
  selectedUrisToApply: List<String> = emptyList(),
  onSelectedUrisApplied: () -> Unit = {},
  onItemsSelected: (List<Uri>, Boolean) -> Unit,
  onUrisCopied: (List<Uri>) -> Unit = {},
  registerExternalControllers: ((clear: () -> Unit,
                                 deselect: (List<String>) -> Unit) -> Unit)? = null,

  ) {
  // Holds what has been reported to onItemsSelected: private copy URIs when storing privately,
  // otherwise the picker's own URIs.
  val attachments = remember { MutableStateFlow<List<Uri>>(emptyList()) }
  val appContext = remember { context.applicationContext }
  val scope = rememberCoroutineScope()
  // Key is the original URI string from the picker, and value is its private copy. Only successful
  // copies are added.
  val uriMapping = remember { mutableMapOf<String, Uri>() }

  // These handlers read storeInPrivateStorage and selectionMode as they are in the composition
  // that creates them.
  val onUrisSelected: (List<Uri>) -> Unit = { uris ->
    handleUrisSelected(
      storeInPrivateStorage = storeInPrivateStorage,
      onUrisCopied = onUrisCopied,
      attachments = attachments,
      selectionMode = selectionMode,
      onItemsSelected = onItemsSelected,
      context = appContext,
      uriMapping = uriMapping,
      uris = uris,
    )
  }

  val onUrisRevoked: (List<Uri>) -> Unit = { uris ->
    handleUrisRevoked(
      storeInPrivateStorage = storeInPrivateStorage,
      attachments = attachments,
      selectionMode = selectionMode,
      onItemsSelected = onItemsSelected,
      uriMapping = uriMapping,
      context = appContext,
      revokedUris = uris,
    )
  }

  val pickerState = rememberEmbeddedPhotoPickerState(
    onUriPermissionGranted = onUrisSelected,
    onUriPermissionRevoked = onUrisRevoked,
  )

  // Rebuilt only when one of these four keys changes. Any mediaFilter other than "Videos",
  // "Photos" or "All" sets no MIME types and keeps the builder's default.
  val embeddedPhotoPickerFeatureInfo = remember(accentColor, accentColorDark, mediaFilter, maxSelectionLimit) {
    EmbeddedPhotoPickerFeatureInfo.Builder()
      .apply {
        accentColor?.let { setAccentColor(it) }
        accentColorDark?.let { setAccentColorDark(it) }
        maxSelectionLimit?.let { setMaxSelectionLimit(it) }
        // The when has no else branch, so an unknown filter value calls no setter.
        mediaFilter?.let {
          when (mediaFilter) {
            "Videos" -> setMimeTypes(VIDEO_MIME_TYPES)
            "Photos" -> setMimeTypes(PHOTO_MIME_TYPES)
            "All" -> setMimeTypes(PHOTO_MIME_TYPES + VIDEO_MIME_TYPES)
          }
        }
      }
      .build()
  }

  EmbeddedPhotoPicker(
    pickerState,
    Modifier.fillMaxSize(),
    embeddedPhotoPickerFeatureInfo,
  )

  // Runs again whenever the list changes. A non-empty list triggers onSelectedUrisApplied, which
  // empties the flow, and the rerun with an empty list does nothing.
  LaunchedEffect(
    selectedUrisToApply
  ) {
    if (selectedUrisToApply.isNotEmpty()) {
      onSelectedUrisApplied()
    }
  }
  // Keyed on Unit, so it runs once per composition. The registered closures keep the
  // storeInPrivateStorage and selectionMode values from that first run.
  LaunchedEffect(Unit) {
    val clear = {
      removeAttachments(
        attachments,
        storeInPrivateStorage,
        scope,
        selectionMode,
        onItemsSelected,
        uriMapping,
        pickerState,
      )
    }
    val deselect: (List<String>) -> Unit = { uris ->
      deselectAttachments(
        attachments,
        storeInPrivateStorage,
        scope,
        selectionMode,
        onItemsSelected,
        uriMapping,
        pickerState,
        uris,
      )
    }
    registerExternalControllers?.invoke(clear, deselect)
  }
}

/**
 * Copies each granted URI when needed and skips any copy that returns null. For example, 3 granted
 * items with 1 failed copy give 2 mapping entries, 2 URIs to onUrisCopied, and 2 new attachments.
 */
private fun handleUrisSelected(
  storeInPrivateStorage: Boolean,
  onUrisCopied: (List<Uri>) -> Unit,
  attachments: MutableStateFlow<List<Uri>>,
  selectionMode: SelectionMode,
  onItemsSelected: (List<Uri>, Boolean) -> Unit,
  context: Context,
  uriMapping: MutableMap<String, Uri>,
  uris: List<Uri>,
) {
  var addedUris = uris
  if (storeInPrivateStorage) {
    val copiedUris = mutableListOf<Uri>()
    addedUris.forEach { originalUri ->
      val privateUri = UriCopyHelper.copyUriToPrivateStorage(context, originalUri)
      if (privateUri != null) {
        uriMapping[originalUri.toString()] = privateUri
        copiedUris.add(privateUri)
      }
    }
    onUrisCopied(copiedUris)
    addedUris = copiedUris
  }
  // Appends without checking for duplicates.
  attachments.value += addedUris
  // In ALL mode the cumulative list is sent, and in SINGLE mode only this batch.
  when (selectionMode) {
    SelectionMode.ALL ->
      onItemsSelected(attachments.value, true)
    SelectionMode.SINGLE ->
      onItemsSelected(addedUris, true)
  }
}

/**
 * With private storage, a revoked item is removed only if its private file is deleted. If the
 * delete fails, the private URI stays in both attachments and uriMapping.
 */
private fun handleUrisRevoked(
  storeInPrivateStorage: Boolean,
  attachments: MutableStateFlow<List<Uri>>,
  selectionMode: SelectionMode,
  onItemsSelected: (List<Uri>, Boolean) -> Unit,
  uriMapping: MutableMap<String, Uri>,
  context: Context,
  revokedUris: List<Uri>,
) {
  val uris = if (storeInPrivateStorage) {
    // Find the private URIs that correspond to revoked content URIs
    val privateUrisToRemove = mutableListOf<Uri>()
    revokedUris.forEach { revokedUri ->
      // Look for the private URI in our mapping using the string key
      uriMapping[revokedUri.toString()]?.let { privateUri ->
        // Delete the actual file from private storage
        if (UriCopyHelper.deleteFile(context, privateUri)) {
          privateUrisToRemove.add(privateUri)
          // Remove from mapping only if file deletion was successful
          uriMapping.remove(revokedUri.toString())
        }
      }
    }
    // Remove the private URIs from attachments
    attachments.value -= privateUrisToRemove.toSet()
    // Only private URIs whose files were actually deleted are reported.
    privateUrisToRemove
  } else {
    // If not storing in private storage, just remove the original URIs
    attachments.value -= revokedUris
    // Revoked URIs that were never attachments are still reported in SINGLE mode.
    revokedUris
  }
  when (selectionMode) {
    SelectionMode.ALL ->
      onItemsSelected(attachments.value, false)
    SelectionMode.SINGLE ->
      onItemsSelected(uris, false)
  }
}

/**
 * Does nothing when attachments is empty. It leaves uriMapping unchanged and deletes no private
 * copies.
 */
private fun removeAttachments(
  attachments: MutableStateFlow<List<Uri>>,
  storeInPrivateStorage: Boolean,
  scope: CoroutineScope,
  selectionMode: SelectionMode,
  onItemsSelected: (List<Uri>, Boolean) -> Unit,
  uriMapping: MutableMap<String, Uri>,
  pickerState: EmbeddedPhotoPickerState,
) {
  val currentAttachmentsList = attachments.value
  if (currentAttachmentsList.isNotEmpty()) {
    // If we're using private storage, deselect the original content URIs
    // kept as keys of the uriMapping
    val urisToDeselect = if (storeInPrivateStorage) {
      // Every mapping key is deselected, not only those tied to current attachments.
      uriMapping.keys.map { Uri.parse(it) }
    } else {
      currentAttachmentsList
    }
    // Deselection is launched asynchronously. The attachments are cleared and the callbacks fire
    // before it runs.
    scope.launch {
      pickerState.deselectUris(urisToDeselect)
    }
    attachments.value = emptyList()
    when (selectionMode) {
      SelectionMode.ALL ->
        onItemsSelected(emptyList(), false)
      // One call per removed URI. Three attachments give three single-item calls.
      SelectionMode.SINGLE -> {
        currentAttachmentsList.forEach { uri ->
          onItemsSelected(listOf(uri), false)
        }
      }
    }
  }
}

/**
 * Removes the attachments whose string form is in uris, asks the picker to deselect the matching
 * originals, then reports the change.
 */
private fun deselectAttachments(
  attachments: MutableStateFlow<List<Uri>>,
  storeInPrivateStorage: Boolean,
  scope: CoroutineScope,
  selectionMode: SelectionMode,
  onItemsSelected: (List<Uri>, Boolean) -> Unit,
  uriMapping: MutableMap<String, Uri>,
  pickerState: EmbeddedPhotoPickerState,
  uris: List<String>,
) {
  val currentAttachmentsList = attachments.value
  if (currentAttachmentsList.isNotEmpty()) {
    val removedUris = currentAttachmentsList.filter { uris.contains(it.toString()) }
    if (removedUris.isNotEmpty()) {
      // With private storage the picker only knows the original content URIs,
      // so map the private URIs back to them
      val urisToDeselect = if (storeInPrivateStorage) {
        // Reverse lookup by mapping value, linear per string. Strings with no matching copy are
        // dropped. For example, private P mapped from original O deselects O.
        uris.mapNotNull { uriString ->
          uriMapping.entries.firstOrNull { it.value.toString() == uriString }?.key?.let { Uri.parse(it) }
        }
      } else {
        removedUris
      }
      // Skips launching a coroutine when no picker URI could be resolved.
      if (urisToDeselect.isNotEmpty()) {
        scope.launch {
          pickerState.deselectUris(urisToDeselect)
        }
      }
      // The attachments are still updated even when nothing could be deselected in the picker.
      attachments.value = currentAttachmentsList - removedUris.toSet()
      when (selectionMode) {
        SelectionMode.ALL ->
          onItemsSelected(attachments.value, false)
        SelectionMode.SINGLE -> {
          removedUris.forEach { uri ->
            onItemsSelected(listOf(uri), false)
          }
        }
      }
    }
  }
}
