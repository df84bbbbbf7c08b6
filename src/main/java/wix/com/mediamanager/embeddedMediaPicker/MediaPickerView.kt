package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import kotlinx.coroutines.flow.MutableStateFlow
import wix.com.mediamanager.util.MediaMetadataHelper

class MediaPickerView(context: Context) : FrameLayout(context) {
    private val compose = ComposeView(context).apply {
        // The composition is disposed when the view leaves the window, and it is rebuilt by the
        // content set in init on the next attach.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // Render the ComposeView on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    // State flows are accessed natively via mediaPickerView.selectionMode = value
    private val selectionModeFlow = MutableStateFlow(SelectionMode.ALL)
    /**
     * Each flow is collected in setPickerContent, so writing a property below triggers
     * recomposition of PhotoPicker with the new value.
     */
    private val storeInPrivateStorageFlow = MutableStateFlow(false)
    private val multiSelectLimitFlow = MutableStateFlow<Int?>(null)
    private val tintColorFlow = MutableStateFlow<Int?>(null)
    private val mediaTypeFlow = MutableStateFlow<String?>(null)
    /**
     * This is public so that restoreContent and callers can push a selection. PhotoPicker clears
     * it through onClearSelectedUris once the selection is applied, so the same list is not
     * applied twice.
     */
    val selectedUrisToApplyFlow = MutableStateFlow<List<String>>(emptyList()) // URIs that should be shown as selected
    
    var onItemsSelected: ((List<Uri>, Boolean) -> Unit)? = null
    
    // Enable automatic cleanup of all resources when view is unmounted
    var autoCleanupOnUnmount: Boolean = false

    // Registered by PhotoPicker through onRegisterHandlers.
    private var clearSelectionHandler: (() -> Unit)? = null
    /**
     * Both handlers stay null until PhotoPicker calls onRegisterHandlers. Calls arriving before
     * that are silent no-ops.
     */
    private var deselectByUrisHandler: ((List<String>) -> Unit)? = null

    /**
     * Clears the embedded picker's selection
     */
    fun clearSelectionFromJs() {
        clearSelectionHandler?.invoke()
    }

    /**
     * Removes specific URIs from the picker's selection, preserving remaining selections.
     */
    fun deselectByUrisFromJs(uriStrings: List<String>) {
        deselectByUrisHandler?.invoke(uriStrings)
    }
    
    // Track all copied file URIs for cleanup
    private val copiedFileUris = mutableListOf<Uri>()

    init {
        addView(compose, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setPickerContent()
    }

    private fun setPickerContent() {
        // Calling setContent again replaces the whole composition. State held inside PhotoPicker
        // is rebuilt, while the flows keep their values.
        compose.setContent {
            // Collect as state to ensure updates happen properly
            val selectionMode by selectionModeFlow.collectAsState()
            val storePrivate by storeInPrivateStorageFlow.collectAsState()
            val multiSelectLimit by multiSelectLimitFlow.collectAsState()
            val tintColor by tintColorFlow.collectAsState()
            val mediaType by mediaTypeFlow.collectAsState()
            val selectedUris by selectedUrisToApplyFlow.collectAsState()

            PhotoPicker(
                context = context,
                selectionMode = selectionMode,
                storeInPrivateStorage = storePrivate,
                accentColor = tintColor,
                accentColorDark = tintColor,
                mediaFilter = mediaType,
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
        // The flow is written before the content is reset, so the new composition sees these URIs
        // on its first read.
        selectedUrisToApplyFlow.value = uriStrings
        setPickerContent()
    }
    
    /**
     * Cleanup all copied files
     */
    fun cleanupCopiedFiles() {
        val context = context.applicationContext
        copiedFileUris.forEach { uri ->
            try {
                // A failed delete is ignored, and the URI is still dropped from the list below, so
                // it is never retried.
                UriCopyHelper.deleteFile(context, uri)
            } catch (e: Exception) {
                // Continue with the remaining files
            }
        }
        copiedFileUris.clear()
    }
    
    
    /**
     * Called when view is attached to window (mounted)
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cleanup runs on attach, not on detach, so copied files and thumbnails from a previous
        // mount survive until the view is mounted again.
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
        super.onDetachedFromWindow()
    }
    
    /**
     * Show/hide the picker UI
     */
    fun setPickerVisible(visible: Boolean) {
        // Only the ComposeView is hidden. GONE also drops it from layout, while the composition
        // itself remains alive.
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
