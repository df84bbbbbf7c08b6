/*
 * A generic RecyclerView adapter. Each position's view type is its entity's layout id, and
 * getItemViewType records the holder class for that layout so onCreateViewHolder can inflate the
 * layout and build the holder through reflection. A bind sets the holder's entity, binds it, marks
 * the selection and starts an async load. Recycling clears the entity, so a late async result is
 * dropped. Holders report clicks and selections back to the adapter. Change callbacks from a
 * DataSourceArrayList redraw the whole list on the main thread.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * RecyclerView adapter over a list of [AdapterEntity]s: each entity is inflated from its layout and bound by a view
 * holder of its view holder class; a click reports the entity to the [ItemClickListener], a selectable entity
 * becomes the selection. A [DataSourceArrayList] keeps the list shown up to date through its callbacks.
 */
open class DataSourceListAdapter : RecyclerView.Adapter<DataSourceListAdapter.ItemViewHolder<AdapterEntity, Any?>>(),
    DataSourceArrayList.ListChangeListener {

    fun interface ItemClickListener<T> {
        fun onItemClick(entity: T)
    }

    /**
     * Never null: setData turns a null list into an empty one.
     */
    private var data: List<AdapterEntity> = emptyList()
    /**
     * Filled lazily by getItemViewType. If entities with different holder classes share a layout,
     * the class seen last wins.
     */
    private val viewHolderClasses = HashMap<Int, Class<out ItemViewHolder<*, *>>>()
    private val boundHolders = LinkedHashSet<ItemViewHolder<AdapterEntity, Any?>>()

    /** The selected entity, if any. */
    var selection: AdapterEntity? = null
        private set

    var onItemClickListener: ItemClickListener<AdapterEntity>? = null

    fun setClickListener(listener: ItemClickListener<AdapterEntity>?) {
        onItemClickListener = listener
    }

    /** The list shown. */
    val dataSource: List<AdapterEntity> get() = data

    /**
     * Shows the given list; a [DataSourceArrayList] is followed through its callbacks.
     */
    @Suppress("UNCHECKED_CAST")
    open fun setData(list: List<out AdapterEntity>?) {
        (data as? DataSourceArrayList<*>)?.removeCallback(this)
        // The previous list's callback is removed above before the list is replaced, so only the
        // list now shown notifies this adapter. The cast only widens the element type, and the
        // adapter only reads the list.
        data = (list ?: emptyList()) as List<AdapterEntity>
        (data as? DataSourceArrayList<*>)?.addCallback(this)
        notifyDataSetChanged()
    }

    fun setDataSource(list: List<out AdapterEntity>?) = setData(list)

    /**
     * Selects the entity (null clears the selection) and marks the bound views.
     */
    fun setSelection(entity: AdapterEntity?) {
        // Both the old and the new entry are rebound so that the old one loses its mark. Selecting
        // the same entity again rebinds it twice.
        val old = selection
        selection = entity
        if (old != null) invalidateItem(old)
        if (entity != null) invalidateItem(entity)
    }

    fun invalidateItem(entity: AdapterEntity) {
        // indexOf compares with equals, and an entity not in the list is ignored.
        // notifyItemChanged leads to onBindViewHolder for a visible row.
        val index = data.indexOf(entity)
        if (index >= 0) notifyItemChanged(index)
    }

    fun updateItem(entity: AdapterEntity) = invalidateItem(entity)

    fun invalidateItems() = notifyDataSetChanged()

    fun itemsChanged() = notifyDataSetChanged()

    fun getEntityAt(position: Int): AdapterEntity = data[position]

    override fun getItemCount(): Int = data.size

    /**
     * RecyclerView asks for a position's view type before it creates a holder for that type, so
     * the class recorded here is present in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = data[position]
        val layout = entity.layoutResId
        viewHolderClasses[layout] = entity.viewHolderClass
        return layout
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AdapterEntity, Any?> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // A viewType that getItemViewType never returned has no class and fails here.
        val type = viewHolderClasses[viewType] ?: throw IllegalStateException("No view holder for layout $viewType")
        // The holder class must have a public constructor that takes a single View, or
        // getConstructor throws.
        val holder = type.getConstructor(View::class.java).newInstance(view) as ItemViewHolder<AdapterEntity, Any?>
        holder.adapter = this
        // A parent that is not a RecyclerView, or has no layout manager, counts as horizontal.
        holder.isInVerticalLayout = (parent as? RecyclerView)?.layoutManager?.canScrollVertically() == true
        return holder
    }

    override fun onBindViewHolder(holder: ItemViewHolder<AdapterEntity, Any?>, position: Int) {
        val entity = data[position]
        // The entity is set before binding, so the dispatch methods and the async identity check
        // see the entity now shown.
        holder.entity = entity
        boundHolders.add(holder)
        holder.bindData(entity)
        // The selection is compared with equals, the same comparison invalidateItem uses to find
        // the row.
        holder.setSelectedState(entity == selection)
        // Every bind starts a new async load, including rebinds caused by a selection change or by
        // invalidateItem.
        holder.loadAsyncData(entity)
    }

    override fun onViewRecycled(holder: ItemViewHolder<AdapterEntity, Any?>) {
        // With the entity cleared, the dispatch methods do nothing and pending async results fail
        // their identity check.
        holder.entity = null
        boundHolders.remove(holder)
    }

    internal fun onHolderClick(entity: AdapterEntity) {
        onItemClickListener?.onItemClick(entity)
    }

    internal fun onHolderSelection(entity: AdapterEntity) {
        // A click on a non-selectable entity leaves the selection unchanged.
        if (entity.isSelectable) setSelection(entity)
    }

    /**
     * Whatever range a change covers, the whole list is redrawn. The work is posted to the main
     * thread, so a change reported off it still notifies the adapter there.
     */
    override fun listInvalid(data: List<*>) = runOnMain { notifyDataSetChanged() }

    override fun listItemAdded(data: List<*>, index: Int) = runOnMain { notifyDataSetChanged() }

    override fun listItemsAdded(data: List<*>, from: Int, to: Int) = runOnMain { notifyDataSetChanged() }

    override fun listItemChanged(data: List<*>, index: Int) = runOnMain { notifyDataSetChanged() }

    override fun listItemRemoved(data: List<*>, index: Int) = runOnMain { notifyDataSetChanged() }

    override fun listItemsRemoved(data: List<*>, from: Int, to: Int) = runOnMain { notifyDataSetChanged() }

    private fun runOnMain(block: () -> Unit) = ThreadUtils.runOnMainThread(Runnable(block))

    /**
     * Binds one entity to its view. [createAsyncData] runs on a worker; its result is then bound on the main thread
     * if the holder still shows the same entity.
     */
    abstract class ItemViewHolder<T : AdapterEntity?, D>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField
        protected val uiDensity: Float = itemView.resources.displayMetrics.density

        // Found from the item view's context once, when the holder is built.
        @JvmField
        protected val stateHandler: StateHandler = StateHandler.findInViewContext(itemView.context)

        internal var adapter: DataSourceListAdapter? = null
        // Set in onBindViewHolder and cleared in onViewRecycled. isAttached, the dispatch methods
        // and the async check all read it.
        internal var entity: AdapterEntity? = null

        /** False for holders whose view takes no touches (spacers). */
        @JvmField
        protected var receiveTouches = true

        /** True when the list is laid out vertically. */
        @JvmField
        var isInVerticalLayout = false

        /** True while the holder shows an entity. */
        protected val isAttached: Boolean get() = entity != null

        fun getStateHandler(): StateHandler = stateHandler

        /** Binds the shown entity again. */
        @Suppress("UNCHECKED_CAST")
        protected fun dispatchInvalidate() {
            // Goes through notifyItemChanged, so the holder is rebound and its async load runs
            // again.
            entity?.let { adapter?.invalidateItem(it) }
        }

        abstract fun bindData(item: T)

        // Runs on the main thread, only with a non-null result from createAsyncData for the entity
        // still shown.
        open fun bindData(item: T, data: D?) {}

        // Runs on a worker thread. Returning null, as this default does, skips the second bind.
        open fun createAsyncData(item: T): D? = null

        open fun setSelectedState(selected: Boolean) {}

        internal fun loadAsyncData(item: T) {
            ThreadUtils.runOnWorker(Runnable {
                // Worked: if the holder is rebound to another entity before the worker finishes,
                // entity !== item and the result is dropped. The check is by identity, not by
                // equals.
                val result = createAsyncData(item) ?: return@Runnable
                ThreadUtils.runOnMainThread(Runnable {
                    if (entity === item) bindData(item, result)
                })
            })
        }

        /** Reports a click on the shown entity to the adapter's listener. */
        protected fun dispatchOnItemClick() {
            entity?.let { adapter?.onHolderClick(it) }
        }

        /** Makes the shown entity the selection, if it is selectable. */
        protected fun dispatchSelection() {
            entity?.let { adapter?.onHolderSelection(it) }
        }
    }
}
