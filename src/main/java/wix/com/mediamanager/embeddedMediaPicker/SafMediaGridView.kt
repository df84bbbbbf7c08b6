/*
 * Shows the photos and videos found under a Storage Access Framework document tree as a grid of
 * thumbnails and tracks which ones the user selects. loadTree cancels any running scan, fills the
 * grid with placeholder cells and clears the selection; a single daemon worker then walks the tree
 * breadth first, sorts the matches and posts them back to the main thread in batches. Each scan
 * carries a generation number, and posted work whose number no longer equals loadGeneration is
 * dropped, so a replaced scan never reaches the adapter. The adapter reads selectedUris, darkTheme
 * and tintColor from the view while binding, and taps go back to toggle, which reports through
 * onSelectionChange. The first load happens on attach unless one already ran, and a detach that
 * interrupts a scan makes the next attach scan again.
 */
package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * A grid of the photos and videos under a folder the user granted through the Storage Access
 * Framework (a document tree), newest first, with selection. Without a granted folder it starts on
 * primary:DCIM and offers a button that asks the host for the folder picker.
 */
class SafMediaGridView(context: Context) : FrameLayout(context) {

    /**
     * Host callbacks, all no-ops until set; the label callback receives what
     * notifyFolderDisplayLabel derives from the shown or saved tree.
     */
    var onFolderDisplayLabelChange: (String) -> Unit = {}
    /**
     * Called with the uri just tapped (null when the selection is cleared), the whole selection in
     * the order it was made, and whether that uri is now selected.
     */
    var onSelectionChange: (Uri?, List<Uri>, Boolean) -> Unit = { _, _, _ -> }
    var onRequestFolderPicker: () -> Unit = {}
    /**
     * Runs at the end of every detach, after any running scan was cancelled.
     */
    var onDetachCleanup: () -> Unit = {}

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One worker thread, so scans run one after another in submission order; as a daemon it does
     * not hold the process open.
     */
    private val loader: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "SafMediaGridLoader").apply { isDaemon = true }
    }
    /**
     * Handle of the latest scan, kept so loadTree and onDetachedFromWindow can cancel it.
     */
    private var loading: Future<*>? = null
    /**
     * Raised by each loadTree on the main thread; a scan's posted batches compare the value it
     * started with against this one, so scan 3 posting after scan 4 began is ignored.
     */
    private var loadGeneration = 0

    /**
     * savedTreeUri is the folder the host picked or stored, null meaning none; currentTreeUri is
     * the tree actually shown, which is DCIM when nothing is saved.
     */
    private var savedTreeUri: Uri? = null
    private var currentTreeUri: Uri? = null
    /**
     * Set by every loadTree and cleared only when a detach cuts a scan short, so attach loads once
     * per completed scan.
     */
    private var loaded = false
    /**
     * Filter string handed to matchesMediaType; null keeps photos and videos.
     */
    private var mediaType: String? = null
    private var selectionMode = SelectionMode.ALL
    /**
     * Null means no cap; only consulted when the mode is not SINGLE.
     */
    private var multiSelectLimit: Int? = null
    /**
     * Insertion-ordered and duplicate-free, so the list sent to onSelectionChange follows tap
     * order.
     */
    internal val selectedUris = LinkedHashSet<Uri>()

    private var showSelectFolderButton = true
    private var selectFolderButtonText = ""
    private var emptyDcimText = ""
    private var emptyFolderText = ""
    internal var darkTheme = false
    private var darkThemeColor: Int? = null
    internal var tintColor: Int? = null

    private val adapter = SafGridAdapter(this)
    private val recyclerView = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, GRID_COLUMNS)
        adapter = this@SafMediaGridView.adapter
    }
    private val emptyView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        visibility = View.GONE
    }
    private val selectFolderButton = Button(context).apply {
        setOnClickListener { openFolderPicker() }
    }

    init {
        // The grid goes in first so the empty box, added after it, draws on top of it.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val emptyBox = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(emptyView)
            addView(selectFolderButton, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL })
        }
        addView(emptyBox, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Run once here so colours and empty-state visibility are set before any setter or load;
        // with the default empty texts only the folder button shows.
        applyTheme()
        updateEmptyState()
    }

    /* -------- folder -------- */

    fun setInitialSavedTreeUri(uri: Uri?) {
        // Only stores the uri, with no label callback and no load, so the first attach loads it if
        // nothing has loaded yet.
        savedTreeUri = uri
    }

    fun getSavedTreeUri(): Uri? = savedTreeUri

    fun setSavedTreeUri(uri: Uri) {
        // The label prefers currentTreeUri, so while another tree is shown the host keeps getting
        // that tree's label until loadTree runs with this uri.
        savedTreeUri = uri
        notifyFolderDisplayLabel()
    }

    /** Loads the folder saved by the folder picker, or DCIM when none is saved. */
    fun reloadFromPrefs() {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TREE_URI, null)
        // A stored string that fails to parse counts as no folder; a missing preference also
        // resets savedTreeUri to null, which updateEmptyState treats as being on DCIM.
        savedTreeUri = stored?.let { runCatching { Uri.parse(it) }.getOrNull() }
        savedTreeUri?.let { loadTree(it) } ?: loadDcim()
    }

    fun openFolderPicker() = onRequestFolderPicker()

    /**
     * DCIM is addressed as a document tree on the external storage provider, so it goes through
     * the same scan as a picked folder.
     */
    fun loadDcim() = loadTree(DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, DCIM_DOCUMENT_ID))

    /** Scans the tree on a worker thread and shows its media newest first, in batches. */
    fun loadTree(treeUri: Uri) {
        loaded = true
        currentTreeUri = treeUri
        // cancel(true) interrupts the worker; scanTree stops at the next folder boundary and
        // whatever it found is dropped by the generation check.
        loading?.cancel(true)
        val generation = ++loadGeneration
        // Placeholders make the adapter non-empty, so the empty text hides during the scan and the
        // folder button stays only when on DCIM.
        adapter.showPlaceholders()
        // Selections from the previous folder are dropped; the host hears of it only if something
        // was selected.
        clearSelection()
        updateEmptyState()
        notifyFolderDisplayLabel()
        // The filter is read once on the main thread; setMediaType starts a fresh scan rather than
        // changing this one.
        val filter = mediaType
        loading = loader.submit {
            // Any exception from the provider or the sort becomes an empty list, shown as an empty
            // folder.
            val items = runCatching { sortSafMediaItemsNewestFirst(scanTree(treeUri, filter)) }.getOrDefault(emptyList())
            // If BATCH_SIZE were 50, 120 items would post batches starting at 0, 50 and 100, the
            // last holding 20; the batch at 0 replaces the placeholders.
            for (start in items.indices step BATCH_SIZE) {
                val batch = items.subList(start, minOf(start + BATCH_SIZE, items.size))
                // Each batch is posted separately so the grid fills progressively; the generation
                // check keeps a replaced scan's batches out.
                mainHandler.post { if (generation == loadGeneration) adapter.addItems(batch, start == 0) }
            }
            // Queued after every batch, so it runs last; with no items no batch was posted, so
            // setItems clears the placeholders here.
            mainHandler.post {
                if (generation == loadGeneration) {
                    if (items.isEmpty()) adapter.setItems(emptyList())
                    updateEmptyState()
                }
            }
        }
    }

    private fun scanTree(treeUri: Uri, filter: String?): List<SafMediaItem> {
        val result = ArrayList<SafMediaItem>()
        // Breadth-first queue of folder document id and depth, starting with the tree root at
        // depth 0.
        val pending = ArrayDeque<Pair<String, Int>>()
        pending.add(DocumentsContract.getTreeDocumentId(treeUri) to 0)
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        )
        while (pending.isNotEmpty()) {
            // Checked once per folder, so a cancel takes effect after the current folder's cursor
            // is read.
            if (Thread.currentThread().isInterrupted) break
            val (parentId, depth) = pending.removeFirst()
            val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)
            // A null cursor skips the folder; use closes the cursor even if reading throws.
            context.contentResolver.query(childrenUri, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order above.
                    val id = cursor.getString(0)
                    val name = cursor.getString(1)
                    val mime = cursor.getString(2)
                    val uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, id)
                    // Rejected entries are skipped before the folder check, so a rejected folder's
                    // contents are never scanned.
                    if (isHiddenSafPathSegment(name, id, null)) continue
                    if (mime == DocumentsContract.Document.MIME_TYPE_DIR) {
                        // If MAX_SAF_SCAN_DEPTH were 3, the root (0), its children (1) and
                        // grandchildren (2) are read and deeper folders are not queued.
                        if (depth + 1 < MAX_SAF_SCAN_DEPTH) pending.add(id to depth + 1)
                    } else if (matchesMediaType(mime, name, filter)) {
                        // A null last-modified column is stored as 0.
                        result.add(SafMediaItem(uri, if (cursor.isNull(3)) 0L else cursor.getLong(3), name))
                    }
                }
            }
        }
        return result
    }

    private fun matchesMediaType(mime: String?, name: String?, filter: String?): Boolean {
        val lowerName = name.orEmpty().lowercase()
        // Either the MIME prefix or a file-name suffix qualifies, and the name is lowercased
        // first, so a file with an unhelpful MIME type can still match by name.
        val isImage = mime?.startsWith("image/") == true || IMAGE_EXTENSIONS.any { lowerName.endsWith(it) }
        val isVideo = mime?.startsWith("video/") == true || VIDEO_EXTENSIONS.any { lowerName.endsWith(it) }
        // The filter is compared in lower case: Video keeps only videos, Photos only images, and
        // null or any other value keeps both.
        return when (filter?.lowercase()) {
            "photos", "images", "photo", "image" -> isImage
            "videos", "video" -> isVideo
            else -> isImage || isVideo
        }
    }

    /** Sends the label of the shown folder (its last path segment) to the host. */
    fun notifyFolderDisplayLabel() {
        // With neither a shown nor a saved tree nothing is sent; getTreeDocumentId throws for a
        // uri that is not a tree uri, which also ends without a callback.
        val tree = currentTreeUri ?: savedTreeUri ?: return
        val documentId = runCatching { DocumentsContract.getTreeDocumentId(tree) }.getOrNull() ?: return
        // primary:DCIM/Camera/ becomes DCIM/Camera/, then DCIM/Camera, then Camera; a root id such
        // as primary: leaves an empty string, so primary is used.
        val label = documentId.substringAfter(':').trimEnd('/').substringAfterLast('/')
            .ifEmpty { documentId.substringBefore(':') }
        onFolderDisplayLabelChange(label)
    }

    /* -------- selection -------- */

    fun clearSelection() {
        // Returning early keeps loadTree from reporting an empty selection when nothing was
        // selected.
        if (selectedUris.isEmpty()) return
        selectedUris.clear()
        adapter.notifyDataSetChanged()
        onSelectionChange(null, emptyList(), false)
    }

    internal fun toggle(uri: Uri) {
        val isSelected: Boolean
        // A tap on a selected uri always deselects it, whatever the mode or limit.
        if (selectedUris.remove(uri)) {
            isSelected = false
        } else {
            // SINGLE replaces the previous pick; otherwise, with a limit of 2 and two uris
            // selected, a third tap returns here with no redraw and no callback.
            if (selectionMode == SelectionMode.SINGLE) {
                selectedUris.clear()
            } else if (multiSelectLimit?.let { selectedUris.size >= it } == true) {
                return
            }
            selectedUris.add(uri)
            isSelected = true
        }
        adapter.notifyDataSetChanged()
        // The host gets a copied list, not the live set.
        onSelectionChange(uri, selectedUris.toList(), isSelected)
    }

    /* -------- props -------- */

    fun setMediaType(value: String?) {
        // An unchanged value starts no rescan.
        if (value == mediaType) return
        mediaType = value
        // Rescans only a tree that has already been loaded; before the first load the new filter
        // is simply used by it.
        currentTreeUri?.let { if (loaded) loadTree(it) }
    }

    fun setAllowMultipleSelection(value: Boolean) {
        // toggle treats every mode except SINGLE as multi-select; switching to SINGLE leaves a
        // current selection as it is.
        selectionMode = if (value) SelectionMode.ALL else SelectionMode.SINGLE
    }

    fun setMultiSelectLimit(value: Int?) {
        // A lower limit does not trim uris already selected; it only blocks new ones.
        multiSelectLimit = value
    }

    fun setShowSelectFolderButton(value: Boolean) {
        showSelectFolderButton = value
        updateEmptyState()
    }

    fun setSelectFolderButtonText(value: String) {
        // Only stored; the button shows it after applySelectFolderButtonText.
        selectFolderButtonText = value
    }

    fun applySelectFolderButtonText() {
        selectFolderButton.text = selectFolderButtonText
    }

    fun setEmptyDcimText(value: String) {
        emptyDcimText = value
        updateEmptyState()
    }

    fun setEmptyFolderText(value: String) {
        emptyFolderText = value
        updateEmptyState()
    }

    fun setDarkTheme(value: Boolean) {
        darkTheme = value
        applyTheme()
    }

    fun setDarkThemeColor(value: Int?) {
        darkThemeColor = value
        applyTheme()
    }

    fun setTintColor(value: Int?) {
        tintColor = value
        // Cells read tintColor when bound, so all are rebound to repaint their overlays.
        adapter.notifyDataSetChanged()
    }

    fun setButtonTintColor(value: Int?) {
        selectFolderButton.backgroundTintList = value?.let { android.content.res.ColorStateList.valueOf(it) }
    }

    private fun applyTheme() {
        // darkThemeColor applies only in dark mode, falling back to black; light mode is always
        // white.
        setBackgroundColor(if (darkTheme) darkThemeColor ?: Color.BLACK else Color.WHITE)
        emptyView.setTextColor(if (darkTheme) Color.WHITE else Color.DKGRAY)
    }

    private fun updateEmptyState() {
        val empty = adapter.isEmpty()
        // No saved folder counts as being on DCIM, whatever currentTreeUri points to.
        val onDcim = savedTreeUri == null
        emptyView.text = if (onDcim) emptyDcimText else emptyFolderText
        // The empty text shows only when there are no items or placeholders and the chosen text is
        // not empty.
        emptyView.visibility = if (empty && emptyView.text.isNotEmpty()) View.VISIBLE else View.GONE
        // The folder button shows whenever enabled and on DCIM, even with media listed, and also
        // for an empty saved folder.
        selectFolderButton.visibility = if (showSelectFolderButton && (empty || onDcim)) View.VISIBLE else View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Loads only if nothing has loaded yet or the last scan was cut short by a detach.
        if (!loaded) savedTreeUri?.let { loadTree(it) } ?: loadDcim()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A scan cut short here runs again when the view is attached.
        if (loading?.cancel(true) == true) loaded = false
        // The host's cleanup runs on every detach, whether or not a scan was cancelled.
        onDetachCleanup()
    }

    /* -------- grid -------- */

    class SafGridAdapter(private val grid: SafMediaGridView) : RecyclerView.Adapter<SafGridAdapter.GridItemViewHolder>() {
        private val items = ArrayList<SafMediaItem>()
        /**
         * While above zero, the grid shows this many grey cells instead of items.
         */
        private var placeholders = 0

        /**
         * Placeholders count as content, so a scan in progress is never shown as empty.
         */
        fun isEmpty() = items.isEmpty() && placeholders == 0

        fun showPlaceholders() {
            items.clear()
            placeholders = PLACEHOLDER_COUNT
            notifyDataSetChanged()
        }

        fun setItems(newItems: List<SafMediaItem>) {
            items.clear()
            items.addAll(newItems)
            placeholders = 0
            notifyDataSetChanged()
        }

        fun addItems(batch: List<SafMediaItem>, first: Boolean) {
            // The first batch of a scan clears whatever is listed, so results never append to an
            // earlier scan's.
            if (first) items.clear()
            items.addAll(batch)
            placeholders = 0
            notifyDataSetChanged()
        }

        /**
         * Follows the same rule as binding, so positions index items only when no placeholders are
         * shown.
         */
        override fun getItemCount(): Int = if (placeholders > 0) placeholders else items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder {
            // Cells are square, one column wide; before the parent is measured its width is 0 and
            // 120 dp is used instead.
            val size = parent.width / GRID_COLUMNS
            val cell = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    if (size > 0) size else dpToPixels(parent, 120)).apply {
                    setMargins(ITEM_MARGIN_PX, ITEM_MARGIN_PX, ITEM_MARGIN_PX, ITEM_MARGIN_PX)
                }
            }
            return GridItemViewHolder(grid, cell)
        }

        override fun onBindViewHolder(holder: GridItemViewHolder, position: Int) {
            if (placeholders > 0) holder.bindPlaceholder() else holder.bind(items[position])
        }

        class GridItemViewHolder(private val grid: SafMediaGridView, private val cell: FrameLayout) : RecyclerView.ViewHolder(cell) {
            /**
             * Views stack in adding order: thumbnail, then badge, then the selection overlay on
             * top.
             */
            private val thumbnail = ImageView(cell.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            private val videoBadge = TextView(cell.context).apply {
                text = "\u25B6"
                setTextColor(Color.WHITE)
                setPadding(dpToPixels(cell, 4), 0, 0, dpToPixels(cell, 2))
            }
            private val selectionOverlay = View(cell.context)

            init {
                cell.addView(thumbnail, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                cell.addView(videoBadge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
                cell.addView(selectionOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }

            fun bindPlaceholder() {
                // Clearing image, listener and description keeps a recycled cell from showing or
                // selecting its previous item.
                thumbnail.setImageDrawable(null)
                thumbnail.setBackgroundColor(if (grid.darkTheme) Color.DKGRAY else Color.LTGRAY)
                videoBadge.visibility = View.GONE
                selectionOverlay.visibility = View.GONE
                cell.setOnClickListener(null)
                cell.contentDescription = null
            }

            fun bind(item: SafMediaItem) {
                thumbnail.setBackgroundColor(Color.TRANSPARENT)
                // Glide tied to the view replaces any earlier request for this thumbnail, so a
                // quickly recycled cell does not end up with an older image.
                Glide.with(thumbnail).load(item.uri).centerCrop().into(thumbnail)
                videoBadge.visibility = if (isVideoUri(cell.context, item.uri)) View.VISIBLE else View.GONE
                val selected = item.uri in grid.selectedUris
                selectionOverlay.visibility = if (selected) View.VISIBLE else View.GONE
                // Keeps the tint's RGB and sets alpha to 0x66 (102 of 255, about 40 percent), so
                // 0xFFAABBCC becomes 0x66AABBCC; DEFAULT_TINT applies when no tint is set.
                selectionOverlay.setBackgroundColor(((grid.tintColor ?: DEFAULT_TINT) and 0x00FFFFFF) or 0x66000000)
                cell.isSelected = selected
                // Falls back to the uri's last path segment when the provider gave no display
                // name.
                cell.contentDescription = safGridItemTestId(item.displayName ?: item.uri.lastPathSegment.orEmpty())
                // The tap hands the item's uri to the grid's toggle, which redraws all cells and
                // notifies the host.
                cell.setOnClickListener(MediaItemClickListener(item.uri) { uri: Any? -> grid.toggle(uri as Uri) })
            }

            companion object {
                /** Reports a tapped item's uri to the selection callback. */
                @JvmStatic
                fun invokeItemClick(onItemSelected: (Uri) -> Unit, uri: Uri, view: View) = onItemSelected(uri)
            }
        }

        companion object {
            /**
             * Scales dp by the display density and truncates, so 120 dp at density 2.75 gives 330
             * px.
             */
            @JvmStatic
            fun dpToPixels(container: ViewGroup, dp: Int): Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), container.resources.displayMetrics).toInt()
        }
    }

    companion object {
        private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"
        private const val DCIM_DOCUMENT_ID = "primary:DCIM"
        private const val DEFAULT_TINT = 0x116DFF
    }
}
