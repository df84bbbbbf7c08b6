/*
 * Exposes the native MediaPickerView to React Native as the "EmbeddedMediaPicker" component. JS
 * props set fields on the view, and JS commands are routed through receiveCommand. The
 * onItemsSelected callback, installed when each view is created, turns selection changes into
 * "topItemsSelected" events. When the view has an event dispatcher, the payload is built by
 * buildEventPayload when the event's getEventData runs; otherwise it is built at once and sent
 * through RCTEventEmitter. The view's selectionMode, read at emit time, decides both how many
 * events are sent and the payload's shape.
 */
package wix.com.mediamanager.embeddedMediaPicker

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.fullstory.FS
import wix.com.mediamanager.util.MediaMetadataHelper

@ReactModule(name = MediaPickerViewManager.REACT_CLASS)
class MediaPickerViewManager : SimpleViewManager<MediaPickerView>() {

    companion object {
        const val REACT_CLASS = "EmbeddedMediaPicker"
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): MediaPickerView {
        return MediaPickerView(reactContext).apply {
            // In SINGLE mode one callback batch is split into one event per URI, so 3 URIs give 3
            // events, each with its own uri, item and isSelected; ALL mode sends the whole batch
            // as one event.
            onItemsSelected = { uris, isSelected ->
                when (selectionMode) {
                    SelectionMode.ALL -> emitItemsSelected(reactContext, this, uris, isSelected)
                    SelectionMode.SINGLE -> {
                        for (uri in uris) {
                            emitItemsSelected(reactContext, this, listOf(uri), isSelected)
                        }
                    }
                }
            }
        }
    }

    override fun receiveCommand(root: MediaPickerView, commandId: String, args: ReadableArray?) {
        // Command ids other than these three are ignored without error.
        when (commandId) {
            "deselectByUris" -> {
                args?.let {
                    val uriStrings = mutableListOf<String>()
                    for (i in 0 until it.size()) {
                        // Null entries are skipped by continue, and the view is only called when
                        // at least one string remains.
                        uriStrings.add(it.getString(i) ?: continue)
                    }
                    if (uriStrings.isNotEmpty()) {
                        root.deselectByUrisFromJs(uriStrings)
                    }
                }
            }
            "clearSelection" -> {
                root.clearSelectionFromJs()
            }
            "restoreContent" -> {
                // Unlike deselectByUris, restoreContent is always called, with an empty list when
                // args is null or has no strings.
                val restoreUris = mutableListOf<String>()
                args?.let {
                    for (i in 0 until it.size()) {
                        it.getString(i)?.let { uri -> restoreUris.add(uri) }
                    }
                }
                root.restoreContent(restoreUris)
            }
        }
    }

    @ReactProp(name = "mediaType")
    fun setMediaType(view: MediaPickerView, mediaType: String?) {
        view.mediaType = mediaType
    }

    @ReactProp(name = "tintColor", customType = "Color")
    fun setTintColor(view: MediaPickerView, color: Int?) {
        view.tintColor = color
    }

    @ReactProp(name = "selectionMode")
    fun setSelectionMode(view: MediaPickerView, mode: String?) {
        // Matching is case-insensitive, and null or any value other than "single" falls back to
        // ALL.
        view.selectionMode = when (mode?.lowercase()) {
            "single" -> SelectionMode.SINGLE
            else -> SelectionMode.ALL
        }
    }

    @ReactProp(name = "visible", defaultBoolean = true)
    fun setVisible(view: MediaPickerView, visible: Boolean) {
        view.setPickerVisible(visible)
    }

    @ReactProp(name = "multiSelectLimit", defaultInt = -1)
    fun setMultiSelectLimit(view: MediaPickerView, limit: Int) {
        // Zero or negative values, including the -1 default when the prop is unset, become null.
        view.multiSelectLimit = if (limit > 0) limit else null
    }

    @ReactProp(name = "autoCleanupOnUnmount", defaultBoolean = false)
    fun setManualCleanup(view: MediaPickerView, cleanup: Boolean) {
        view.autoCleanupOnUnmount = cleanup
    }

    @ReactProp(name = "storeInPrivateStorage", defaultBoolean = false)
    fun setStoreInPrivateStorage(view: MediaPickerView, value: Boolean) {
        view.storeInPrivateStorage = value
    }

    /**
     * The key must match the name used in getEventName and in the legacy receiveEvent call, or JS
     * never sees the event as onItemsSelected.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        return mapOf(
            "topItemsSelected" to mapOf("registrationName" to "onItemsSelected")
        )
    }

    private fun buildEventPayload(
        appContext: ReactApplicationContext,
        uris: List<String>,
        selectionMode: SelectionMode,
        isSelected: Boolean
    ): WritableMap {
        val event = Arguments.createMap()

        // ALL mode fills uris and items as parallel arrays, index i in each for the same URI, and
        // carries no isSelected flag. Other modes use only the first URI; with an empty list the
        // map stays empty.
        if (selectionMode == SelectionMode.ALL) {
            val urisArray = Arguments.createArray()
            val itemsArray = Arguments.createArray()
            for (uri in uris) {
                urisArray.pushString(uri)
                val contentUri = android.net.Uri.parse(uri)
                // Metadata is looked up once per URI each time a payload is built, so a batch of n
                // URIs costs n lookups.
                val metadata = MediaMetadataHelper.extractMetadata(appContext, contentUri)
                itemsArray.pushMap(metadata)
            }
            event.putArray("uris", urisArray)
            event.putArray("items", itemsArray)
        } else {
            val firstUri = uris.firstOrNull()
            if (firstUri != null) {
                val contentUri = android.net.Uri.parse(firstUri)
                val metadata = MediaMetadataHelper.extractMetadata(appContext, contentUri)
                event.putString("uri", firstUri)
                event.putMap("item", metadata)
                event.putBoolean("isSelected", isSelected)
            }
        }

        return event
    }

    private fun emitItemsSelected(
        reactContext: ThemedReactContext,
        view: MediaPickerView,
        uris: List<android.net.Uri>,
        isSelected: Boolean
    ) {
        // The surface id and dispatcher both come from the view's React tag, so each event is
        // routed to this view instance.
        val surfaceId = UIManagerHelper.getSurfaceId(reactContext)
        val viewId = view.id
        val eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)

        val uriList = uris.map { it.toString() }
        // The mode is passed by value into the event, so a selectionMode prop change after this
        // point does not alter this event's payload.
        val currentSelectionMode = view.selectionMode
        val appContext = reactContext.reactApplicationContext

        if (eventDispatcher != null) {
            FS.log_d("MediaPicker", "emit: $uriList isSelected: $isSelected")
            eventDispatcher.dispatchEvent(
                ItemsSelectedEvent(
                    surfaceId = surfaceId,
                    viewTag = viewId,
                    uris = uriList,
                    appContext = appContext,
                    selectionMode = currentSelectionMode,
                    isSelected = isSelected
                )
            )
        } else {
            // No dispatcher for this view: fall back to the legacy event emitter
            val data = buildEventPayload(appContext, uriList, currentSelectionMode, isSelected)
            // The legacy path uses the same event name and payload builder, so JS receives the
            // same data on either path.
            reactContext.reactApplicationContext
                .getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(viewId, "topItemsSelected", data)
        }
    }

    inner class ItemsSelectedEvent(
        surfaceId: Int,
        viewTag: Int,
        private val uris: List<String>,
        private val appContext: ReactApplicationContext,
        private val selectionMode: SelectionMode,
        private val isSelected: Boolean
    ) : com.facebook.react.uimanager.events.Event<ItemsSelectedEvent>(surfaceId, viewTag) {

        override fun getEventName(): String = "topItemsSelected"

        override fun getEventData(): WritableMap {
            return buildEventPayload(appContext, uris, selectionMode, isSelected)
        }

        /**
         * Coalescing is disabled so that separate selection or deselection events for the same
         * view are never merged, and every batch reaches JS.
         */
        override fun canCoalesce(): Boolean = false
    }
}
