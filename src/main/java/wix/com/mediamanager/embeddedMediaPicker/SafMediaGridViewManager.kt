/*
 * Hosts a native media grid in React Native, remembers one user-chosen Storage Access Framework
 * folder across launches, and sends the grid's selection and folder-label changes to JavaScript.
 * createViewInstance gives each view callbacks that build event payloads and dispatch them to the
 * view's tag. A folder-picker request stores the requesting view in pendingView and launches the
 * system tree picker. The result comes back through the single registered FolderPickerListener,
 * which keeps the permission, writes the URI to SharedPreferences, updates pendingView and
 * broadcasts a global event. getSavedTreeUri returns a stored URI only while its persisted read
 * grant still exists.
 */
package wix.com.mediamanager.embeddedMediaPicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.RCTEventEmitter
import wix.com.mediamanager.util.MediaMetadataHelper

@ReactModule(name = SafMediaGridViewManager.REACT_CLASS)
class SafMediaGridViewManager : SimpleViewManager<SafMediaGridView>() {

    /**
     * Set just before the picker launches and cleared on every result that passes the request-code
     * and RESULT_OK checks and carries a URI. Only one view can wait at a time: a second request
     * overwrites the first.
     */
    private var pendingView: SafMediaGridView? = null

    override fun getName(): String = REACT_CLASS

    /**
     * Maps the native "top" event names used by ItemsSelectedEvent and FolderContextEvent to the
     * JS callback prop names.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        mapOf(
            EVENT_ON_ITEMS_SELECTED to mapOf("registrationName" to "onItemsSelected"),
            EVENT_ON_FOLDER_CONTEXT_CHANGE to mapOf("registrationName" to "onFolderContextChange"),
        )

    override fun createViewInstance(reactContext: ThemedReactContext): SafMediaGridView {
        val appContext: ReactApplicationContext = reactContext.reactApplicationContext
        val view = SafMediaGridView(reactContext)

        // Assigned before the saved URI is applied, so any label change the view reports from then
        // on reaches JS.
        view.onFolderDisplayLabelChange = { folderLabel ->
            emitFolderContextChange(reactContext, view, folderLabel)
        }

        // Null if nothing is stored, the string fails to parse, or the read grant was revoked. In
        // the last two cases the stored value is also erased.
        val saved = getSavedTreeUri(appContext)
        view.setInitialSavedTreeUri(saved)

        view.onSelectionChange = { changedUri, uris, isSelected ->
            emitSelectionChange(reactContext, view, changedUri, uris, isSelected)
        }

        // Starts the picker in the saved folder's root document, or in DCIM when no folder is
        // saved. Nothing happens if there is no current Activity.
        view.onRequestFolderPicker = {
            pendingView = view
            val pickerIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION,
                )
            }
            val initialUri =
                view.getSavedTreeUri()?.let { buildDocumentUriFromTree(it) } ?: buildDcimInitialUri()
            if (initialUri != null) {
                // The extra is left out only when both URI builders fail and return null.
                pickerIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
            }
            appContext.currentActivity?.startActivityForResult(
                pickerIntent,
                OPEN_TREE_REQUEST,
            )
        }

        // Each new view replaces the previous listener, so at most one listener from this manager
        // is registered and each picker result is handled once.
        folderPickerListener?.let { appContext.removeActivityEventListener(it) }

        val listener = FolderPickerListener(appContext, this)
        folderPickerListener = listener
        appContext.addActivityEventListener(listener)

        view.onDetachCleanup = {}
        // Deferred with post so the first label notification runs on a later main-thread pass,
        // after this method has returned the view.
        view.post { notifyFolderLabel(view) }

        return view
    }

    /**
     * Unknown command ids are ignored.
     */
    override fun receiveCommand(root: SafMediaGridView, commandId: String, args: ReadableArray?) {
        when (commandId) {
            "loadDcim" -> {
                // Despite its name, this command loads the saved tree when the view has one and
                // falls back to DCIM only otherwise.
                val tree = root.getSavedTreeUri()
                if (tree != null) root.loadTree(tree) else root.loadDcim()
            }
            "loadTree" -> {
                // A missing argument or an unparsable URI ends the command silently.
                val uriString = args?.getString(0) ?: return
                val uri = runCatching { Uri.parse(uriString) }.getOrNull() ?: return
                // Stored on the view only. Unlike a picker result, this does not write
                // SharedPreferences.
                root.setSavedTreeUri(uri)
                root.loadTree(uri)
            }
            "reloadFromPrefs" -> root.reloadFromPrefs()
            "openFolderPicker" -> root.openFolderPicker()
            "clearSelection" -> root.clearSelection()
        }
    }

    /**
     * Holds the application context and the manager so a result can update preferences and
     * pendingView after the picker closes.
     */
    private class FolderPickerListener(
        private val appContext: ReactApplicationContext,
        private val manager: SafMediaGridViewManager,
    ) : ActivityEventListener {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            // Cancelled pickers and results for other request codes are ignored and leave
            // pendingView as it is.
            if (requestCode != OPEN_TREE_REQUEST || resultCode != Activity.RESULT_OK) return
            val result = data ?: return
            val uri = result.data ?: return
            val resolver = appContext.contentResolver
            // Keeps only the read and write grant bits, because takePersistableUriPermission
            // accepts no other mode flags.
            val flags = result.flags and
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val alreadyPersisted = manager.hasPersistedReadPermission(appContext, uri)
            // An existing grant counts as success. Otherwise the grant is taken, and a thrown
            // SecurityException becomes false.
            val acquired = alreadyPersisted || (
                flags != 0 &&
                    runCatching { resolver.takePersistableUriPermission(uri, flags); true }.getOrDefault(false)
                )
            // Re-checks the persisted grants in case taking the permission failed even though a
            // grant is present.
            val persisted = acquired || manager.hasPersistedReadPermission(appContext, uri)
            // Without a lasting read grant, the URI is not saved and the waiting view is released.
            if (!persisted) {
                manager.pendingView = null
                return
            }
            // Saved to preferences before the view is updated, so a view created later finds the
            // folder through getSavedTreeUri.
            manager.saveTreeUri(appContext, uri)
            manager.pendingView?.setSavedTreeUri(uri)
            manager.pendingView = null
            // Any failure to reach the JS event emitter is swallowed, and the folder stays saved
            // anyway.
            runCatching {
                val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter? =
                    appContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                emitter?.emit(
                    EVENT_FOLDER_PICKED,
                    Arguments.createMap().apply { putString(EVENT_KEY_TREE_URI, uri.toString()) },
                )
            }
        }

        override fun onNewIntent(intent: Intent) = Unit
    }

    companion object {
        const val REACT_CLASS = "SafMediaGrid"
        private const val PREFS_NAME = "SafMediaGridPrefs"
        private const val KEY_TREE_URI = "saved_tree_uri"
        /**
         * Request code that links the picker launch to FolderPickerListener.
         */
        private const val OPEN_TREE_REQUEST = 9901
        private const val EVENT_ON_ITEMS_SELECTED = "topItemsSelected"
        private const val EVENT_ON_FOLDER_CONTEXT_CHANGE = "topFolderContextChange"
        const val EVENT_FOLDER_PICKED = "SafMediaGridFolderPicked"
        const val EVENT_KEY_TREE_URI = "treeUri"
        /**
         * Document id of the DCIM folder on primary shared storage, served by the system external
         * storage provider.
         */
        private const val PRIMARY_DCIM_DOCUMENT_ID = "primary:DCIM"
        private const val EXTERNAL_STORAGE_PROVIDER_AUTHORITY = "com.android.externalstorage.documents"

        private fun notifyFolderLabel(view: SafMediaGridView) {
            view.notifyFolderDisplayLabel()
        }
    }

    /**
     * Builds a tree URI rooted at DCIM, then the document URI for that same root. Returns null if
     * either step throws.
     */
    private fun buildDcimInitialUri(): Uri? {
        return try {
            val treeUri = DocumentsContract.buildTreeDocumentUri(
                EXTERNAL_STORAGE_PROVIDER_AUTHORITY,
                PRIMARY_DCIM_DOCUMENT_ID,
            )
            DocumentsContract.buildDocumentUriUsingTree(treeUri, PRIMARY_DCIM_DOCUMENT_ID)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Turns a tree URI into the URI of its root document. getTreeDocumentId throws for a URI that
     * is not a tree, and that case yields null.
     */
    private fun buildDocumentUriFromTree(treeUri: Uri): Uri? {
        return try {
            val documentId = DocumentsContract.getTreeDocumentId(treeUri)
            DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Builds an event with the full current selection in "uris" and the isSelected flag. When a
     * changed item is given, it also adds "changedUri" and that item's metadata under
     * "changedItem". For example, deselecting one of two items gives one URI, isSelected false,
     * and the deselected item's data.
     */
    private fun buildEventPayload(
        appContext: ReactApplicationContext,
        changedUri: String?,
        uris: List<String>,
        isSelected: Boolean,
    ): WritableMap {
        val event = Arguments.createMap()
        val urisArray = Arguments.createArray()
        uris.forEach { urisArray.pushString(it) }
        event.putArray("uris", urisArray)
        event.putBoolean("isSelected", isSelected)

        if (changedUri != null) {
            val uri = Uri.parse(changedUri)
            event.putString("changedUri", changedUri)
            event.putMap("changedItem", MediaMetadataHelper.extractMetadata(appContext, uri))
        }
        return event
    }

    private fun clearSavedTreeUri(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_TREE_URI)
            .apply()
    }

    /**
     * Prefers the tag-based EventDispatcher and uses the deprecated RCTEventEmitter only when no
     * dispatcher is found for the view. Both paths use the same event name.
     */
    private fun emitFolderContextChange(reactContext: ThemedReactContext, view: SafMediaGridView, folderLabel: String) {
        val event =
            Arguments.createMap().apply {
                putString("folderLabel", folderLabel)
            }

        val surfaceId = UIManagerHelper.getSurfaceId(reactContext)
        val viewId = view.id
        val eventDispatcher: EventDispatcher? = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(
                FolderContextEvent(surfaceId, viewId, event),
            )
            return
        }

        @Suppress("DEPRECATION")
        reactContext.reactApplicationContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            viewId,
            EVENT_ON_FOLDER_CONTEXT_CHANGE,
            event,
        )
    }

    private fun emitSelectionChange(
        reactContext: ThemedReactContext,
        view: SafMediaGridView,
        changedUri: Uri?,
        uris: List<Uri>,
        isSelected: Boolean,
    ) {
        // Same dispatch order as emitFolderContextChange. Item metadata is extracted here, before
        // either path is chosen.
        val appContext = reactContext.reactApplicationContext
        val event = buildEventPayload(
            appContext = appContext,
            changedUri = changedUri?.toString(),
            uris = uris.map { it.toString() },
            isSelected = isSelected,
        )

        val surfaceId = UIManagerHelper.getSurfaceId(reactContext)
        val viewId = view.id
        val eventDispatcher: EventDispatcher? = UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewId)
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(
                ItemsSelectedEvent(surfaceId, viewId, event),
            )
            return
        }

        @Suppress("DEPRECATION")
        reactContext.reactApplicationContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
            viewId,
            EVENT_ON_ITEMS_SELECTED,
            event,
        )
    }

    private fun getSavedTreeUri(context: Context): Uri? {
        val uriString = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TREE_URI, null) ?: return null
        // A value that cannot be parsed is erased so it is not read again.
        val uri = runCatching { Uri.parse(uriString) }.getOrNull() ?: run {
            clearSavedTreeUri(context)
            return null
        }
        // A grant revoked outside the app also erases the stored value.
        if (!hasPersistedReadPermission(context, uri)) {
            clearSavedTreeUri(context)
            return null
        }
        return uri
    }

    /**
     * Matches on the URI string, and only a read grant counts. A write-only grant returns false.
     */
    private fun hasPersistedReadPermission(context: Context, uri: Uri): Boolean {
        return context.contentResolver.persistedUriPermissions.any {
            it.uri.toString() == uri.toString() && it.isReadPermission
        }
    }

    /**
     * apply writes in the background. The in-memory value is visible at once to later reads in
     * this process.
     */
    private fun saveTreeUri(context: Context, treeUri: Uri) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TREE_URI, treeUri.toString())
            .apply()
    }

    /**
     * The listener most recently registered by createViewInstance. Kept so the next view can
     * unregister it.
     */
    private var folderPickerListener: ActivityEventListener? = null

    /**
     * Fabric-style event carrying a payload already built by buildEventPayload.
     */
    class ItemsSelectedEvent(
        surfaceId: Int,
        viewTag: Int,
        private val payload: WritableMap,
    ) : Event<ItemsSelectedEvent>(surfaceId, viewTag) {
        override fun getEventName(): String = EVENT_ON_ITEMS_SELECTED

        override fun getEventData(): WritableMap = payload
    }

    class FolderContextEvent(
        surfaceId: Int,
        viewTag: Int,
        private val payload: WritableMap,
    ) : Event<FolderContextEvent>(surfaceId, viewTag) {
        override fun getEventName(): String = EVENT_ON_FOLDER_CONTEXT_CHANGE

        override fun getEventData(): WritableMap = payload
    }

    @ReactProp(name = "showSelectFolderButton", defaultBoolean = true)
    fun setShowSelectFolderButton(view: SafMediaGridView, value: Boolean) {
        view.setShowSelectFolderButton(value)
    }

    @ReactProp(name = "selectFolderButtonText")
    fun setSelectFolderButtonText(view: SafMediaGridView, value: String?) {
        // A missing prop becomes an empty string, and the text is applied to the button right
        // away.
        view.setSelectFolderButtonText(value.orEmpty())
        view.applySelectFolderButtonText()
    }

    @ReactProp(name = "mediaType")
    fun setMediaType(view: SafMediaGridView, value: String?) {
        view.setMediaType(value)
    }

    @ReactProp(name = "allowMultipleSelection", defaultBoolean = true)
    fun setAllowMultipleSelection(view: SafMediaGridView, value: Boolean) {
        view.setAllowMultipleSelection(value)
    }

    @ReactProp(name = "multiSelectLimit", defaultInt = -1)
    fun setMultiSelectLimit(view: SafMediaGridView, value: Int) {
        // Zero, negative values and the -1 default all become null. For example, 0 gives null and
        // 5 gives 5.
        view.setMultiSelectLimit(if (value > 0) value else null)
    }

    @ReactProp(name = "emptyDcimText")
    fun setEmptyDcimText(view: SafMediaGridView, value: String?) {
        view.setEmptyDcimText(value.orEmpty())
    }

    @ReactProp(name = "emptyFolderText")
    fun setEmptyFolderText(view: SafMediaGridView, value: String?) {
        view.setEmptyFolderText(value.orEmpty())
    }

    @ReactProp(name = "isDarkTheme")
    fun setIsDarkTheme(view: SafMediaGridView, value: Boolean?) {
        // An unset prop leaves the current theme unchanged.
        if (value != null) {
            view.setDarkTheme(value)
        }
    }

    /**
     * The "Color" custom type delivers the processed color as an Int. It is null when the prop is
     * unset.
     */
    @ReactProp(name = "tintColor", customType = "Color")
    fun setTintColor(view: SafMediaGridView, value: Int?) {
        view.setTintColor(value)
    }

    @ReactProp(name = "buttonTintColor", customType = "Color")
    fun setButtonTintColor(view: SafMediaGridView, value: Int?) {
        view.setButtonTintColor(value)
    }

    @ReactProp(name = "darkThemeColor", customType = "Color")
    fun setDarkThemeColor(view: SafMediaGridView, value: Int?) {
        view.setDarkThemeColor(value)
    }
}
