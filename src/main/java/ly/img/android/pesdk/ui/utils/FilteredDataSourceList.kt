/*
 * Mirrors a source DataSourceArrayList, holding only the items the filter accepts, in source
 * order. Setting source moves this list's listener registration to the new list. Source events
 * then drive updates: additions and changes insert or drop single items, and removals run in the
 * before-removal callbacks, while source indices still point at the leaving items. A full
 * invalidation, also run by setFilter, re-checks every source item.
 */
package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.utils.DataSourceArrayList

class FilteredDataSourceList<T> : DataSourceArrayList<T>(), DataSourceArrayList.ListChangeListener {
  private var filter: Filter<T>? = null
  private var src: DataSourceArrayList<T> = DataSourceArrayList()

  var source: DataSourceArrayList<T>
    get() = src;
    set(value) {
      // Reassigning the same instance does nothing, so the listener is never registered twice.
      if (src !== value) {
        src.removeCallback(this)
        src = value
        src.addCallback(this)
      }
    }

  /**
   * Runs before the source drops its item, so src[index] still names the item to remove here.
   */
  override fun beforeListItemRemoved(data: List<*>, index: Int) {
    remove(src[index])
  }

  override fun beforeListItemsRemoved(data: List<*>, from: Int, to: Int) {
    for (i in from..to) {
      beforeListItemRemoved(data, i)
    }
  }

  /**
   * Places src[index] right after the nearest earlier source item already in this list. For
   * example, with source [A,B,C], this list [A,C] and index 1, A is found at 0, so B goes to 1,
   * giving [A,B,C]. With no earlier match, the item goes first.
   */
  fun insertFromSource(index: Int) {
    val item = src[index]
    for (indexToSearch in index - 1 downTo 0) {
      val indexInDestination = indexOf(src[indexToSearch])
      if (indexInDestination > -1) {
        add(indexInDestination + 1, item)
        return
      }
    }
    add(0, item)
  }

  fun removeStaleItems() {
    val count = size
    var i = 0
    while (i < count) {
      // The size is taken once, so indices past the end after removals end up in the catch.
      try {
        val item = this[i]
        if (!src.contains(item)) {
          removeAt(i)
          // Stepping back makes the item that shifted into slot i get checked on the next pass.
          i--
        }
      } catch (ignored: Exception) {
      }
      i++
    }
  }

  fun invalidateWrapperList() {
    src.forEachIndexed { index, item ->
      val isPresent = contains(item)
      // A null filter accepts every item.
      val acceptedItem = filter?.accept(item) ?: true

      if (acceptedItem && !isPresent) {
        insertFromSource(index)
      } else if (!acceptedItem && isPresent) {
        remove(item)
      }
    }
    removeStaleItems()
  }

  override fun listInvalid(data: List<*>) {
    invalidateWrapperList()
  }

  override fun listItemAdded(data: List<*>, index: Int) {
    val item = src[index]
    if (filter?.accept(item) == false) {
      remove(item)
    } else {
      insertFromSource(index)
    }
  }

  override fun listItemsAdded(data: List<*>, from: Int, to: Int) {
    for (i in from until to) {
      listItemAdded(data, i)
    }
  }

  override fun listItemRemoved(data: List<*>, index: Int) {}
  override fun listItemsRemoved(data: List<*>, from: Int, to: Int) {}

  override fun listItemChanged(data: List<*>, index: Int) {
    // Items gone from the source are dropped first, so insertFromSource only positions against
    // items the source still holds.
    removeStaleItems()
    val item = src[index]
    val isPresent = contains(item)
    val acceptedItem = filter?.accept(item) ?: true

    if (acceptedItem && !isPresent) {
      insertFromSource(index)
    } else if (!acceptedItem && isPresent) {
      remove(item)
    }
  }

  fun setFilter(filter: Filter<T>?) {
    this.filter = filter
    invalidateWrapperList()
  }

  interface Filter<in T> {
    fun accept(item: T): Boolean
  }
}
