package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Wrapps a [DataSourceArrayList] with a [DataSourceIdItemList]
 *
 * This wrapper provides all functions that the [DataSourceIdItemList] provides and follows all
 * changes of the source list. You can provide an [ItemFilter] to decide what items should made
 * visible by this list.
 *
 * @param TYPE The class type of the wapper list
 */
class FilteredDataSourceIdItemList<TYPE : AbstractIdItem> : DataSourceIdItemList<TYPE>(), DataSourceArrayList.ListChangeListener {

    /**
     * Starts as an empty private list so callbacks can be removed safely before the first
     * setSource.
     */
    private var source: DataSourceArrayList<TYPE> = DataSourceArrayList()
    private var filter: ItemFilter<TYPE>? = null

    /**
     * Runs before removal, while the index still points at the departing element in the source.
     */
    override fun beforeListItemRemoved(data: MutableList<out Any?>, index: Int) {
        @Suppress("UNCHECKED_CAST")
        remove(this.source[index] as TYPE)
    }

    override fun beforeListItemsRemoved(data: MutableList<out Any?>, from: Int, to: Int) {
        // The range is inclusive of to here, unlike listItemsAdded, which excludes its end.
        for (index in from..to) {
            @Suppress("UNCHECKED_CAST")
            remove(this.source[index] as TYPE)
        }
    }

    override fun listInvalid(data: MutableList<out Any?>) {
        invalidateWrapperList()
    }

    fun insertAtSourcePosition(sourceTargetIndex: Int) {
        @Suppress("UNCHECKED_CAST")
        val item = this.source[sourceTargetIndex] as TYPE
        var insertPos = 0
        // Places the item after the nearest earlier source element already shown, keeping source
        // order; with none found it goes first.
        for (i in sourceTargetIndex - 1 downTo 0) {
            @Suppress("UNCHECKED_CAST")
            val prePos = this.indexOf(this.source[i] as TYPE)
            if (prePos > -1) {
                insertPos = prePos + 1
                break
            }
        }
        add(insertPos, item)
    }

    fun removeStaleItems() {
        // The size is taken once; indices past the shrunk end throw and are ignored.
        val size = size
        var idx = 0
        while (idx < size) {
            try {
                if (!this.source.contains(get(idx))) {
                    removeAt(idx)
                    idx--
                }
            } catch (ignored: Exception) {
            }
            idx++
        }
    }

    fun invalidateWrapperList() {
        this.source.forEachIndexed { index, item ->
            @Suppress("UNCHECKED_CAST")
            val isContained = this.contains(item as TYPE)
            // With no filter every item matches.
            val isInFilter = filter?.matches(item) != false

            if (isInFilter && !isContained) {
                insertAtSourcePosition(index)
            } else if (!isInFilter && isContained) {
                remove(item)
            }
        }

        // Drops items still shown that the source no longer holds.
        removeStaleItems()
    }

    override fun listItemRemoved(data: MutableList<out Any?>, index: Int) {
        // This is not needed because we listen to 'beforeListItemRemoved'
    }

    override fun listItemAdded(data: MutableList<out Any?>, index: Int) {
        @Suppress("UNCHECKED_CAST")
        val item = this.source[index] as TYPE
        // Non-matching items are also removed, in case an earlier version was shown.
        filter?.let { filter ->
            if (!filter.matches(item)) {
                remove(item)
                return
            }
        }
        insertAtSourcePosition(index)
    }

    override fun listItemsRemoved(data: MutableList<out Any?>, from: Int, to: Int) {
        // This is not needed because we listen to 'beforeListItemsRemoved'
    }

    override fun listItemsAdded(data: MutableList<out Any?>, from: Int, to: Int) {
        for (i in from until to) {
            listItemAdded(data, i)
        }
    }

    override fun listItemChanged(data: MutableList<out Any?>, index: Int) {
        // Stale items are cleared first so the index lookup works on current contents.
        removeStaleItems()

        val filter = this.filter
        @Suppress("UNCHECKED_CAST")
        val item = this.source[index] as TYPE
        val isContained = this.contains(item)
        val isInFilter = filter?.matches(item) != false

        if (isInFilter && !isContained) {
            insertAtSourcePosition(index)
        } else if (!isInFilter && isContained) {
            remove(item)
        }
    }

    /**
     * Set the filter for this wrapper list.
     * If this filter match the [AbstractIdItem] it will be shown. Null to just use all elements
     * from the source.
     */
    fun setFilter(filter: ItemFilter<TYPE>?) {
        this.filter = filter
        invalidateWrapperList()
    }

    /**
     * Set the original source for this list wrapper to filter from
     */
    fun setSource(list: DataSourceArrayList<TYPE>) {
        // Re-setting the same list does nothing, so the callback is never registered twice. The
        // contents are not rebuilt here; setFilter does that.
        if (this.source !== list) {
            this.source.removeCallback(this)
            this.source = list
            list.addCallback(this)
        }
    }

    interface ItemFilter<T> {
        fun matches(item: AbstractIdItem): Boolean
    }
}
