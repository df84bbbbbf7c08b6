package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.IdSelectionHolder
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This a special [DataSourceArrayList] for the use in the Editor Panels.
 * It will contain and manage objects witch are in some way related to some other objects in the
 * list or have a unique id to find it by content.
 *
 * Features:
 * - Quickly find objects by id - [findById]
 * - [IdSelectionHolder] is supported
 * - Implements the ability to read [TYPE]s objects from a [Parcel]
 */
open class DataSourceIdItemList<TYPE : AbstractIdItem> : DataSourceArrayList<TYPE> {
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor() : super()
    constructor(c: Collection<TYPE>) : super(c)
    /**
     * The id map is written after the list data, as count then pairs of key, class and value; a
     * null class marks a null value that is skipped.
     */
    constructor(parcel: Parcel) : super(parcel) {
        var size = parcel.readInt()
        while (size-- > 0) {
            val className = parcel.readString()
            @Suppress("UNCHECKED_CAST")
            val type = parcel.readSerializable() as Class<TYPE>?
            if (type != null) {
                hashMap[className] = parcel.readValue(type.classLoader) as TYPE
            }
        }
    }

    /**
     * Maps ids to items; for IdSelectionHolder items, every selected id maps to the holder. Only
     * the first item registered for a key is kept.
     */
    private val hashMap = HashMap<String?, TYPE?>()


    /**
     * Returns the element with the given id
     *
     * @param [id] The [AbstractIdItem.id] to search
     * @param [deepSearch] If this is true this method will call this method for all it's
     * [FolderItem]s to to do a deep search
     */
    @JvmOverloads
    fun findById(id: String?, deepSearch: Boolean = false): TYPE? {
        // A direct hit is returned without searching folders, even when deepSearch is true.
        var item = hashMap[id]
        if (item == null && deepSearch) {
            // Only one folder level is searched here; each folder's own findById is called without
            // deepSearch.
            for (i in this) {
                if (i is FolderItem) {
                    @Suppress("UNCHECKED_CAST")
                    item = i.itemList.findById(id) as TYPE?
                    if (item != null)
                        return item
                }
            }
        }
        return item
    }

    override fun add(index: Int, element: TYPE) {
        registerId(element)
        super.add(index, element)
    }

    override fun remove(element: TYPE): Boolean {
        // Only the item's own id is removed; selected ids of an IdSelectionHolder stay in the map.
        hashMap.remove(element.id)
        return super.remove(element)
    }

    override fun add(element: TYPE): Boolean {
        registerId(element)
        return super.add(element)
    }

    override fun addAll(index: Int, elements: Collection<TYPE>): Boolean {
        val addAll = super.addAll(index, elements)
        elements.forEach { registerId(it) }
        return addAll
    }

    override fun addAll(elements: Collection<TYPE>): Boolean {
        val addAll = super.addAll(elements)
        elements.forEach { registerId(it) }
        return addAll
    }

    override fun set(index: Int, element: TYPE): TYPE {
        val item = super.set(index, element)
        // The replaced item's id is dropped before the new one is registered, so an equal id is
        // remapped to the new element.
        hashMap.remove(item?.id)
        registerId(element)
        return item
    }

    fun registerId(item: TYPE?) {
        if (item is IdSelectionHolder<*>) {
            item.selectedIds.forEach {
                // A key already present keeps its first item; duplicates never replace it.
                if (!hashMap.containsKey(it)) {
                    hashMap[it] = item
                }
            }
        } else {
            val key = item?.id
            if (!hashMap.containsKey(key)) {
                hashMap[key] = item
            }
        }
    }


    override fun set(list: List<TYPE>) {
        super.set(list)

        // Rebuilt from scratch after the contents change, so stale ids from the old list are gone.
        hashMap.clear()
        this.forEach {
            registerId(it)
        }
    }

    override fun clear() {
        hashMap.clear()
        super.clear()
    }

    override fun removeAll(elements: Collection<TYPE>): Boolean {
        val removeAll = super.removeAll(elements)
        elements.forEach {
            if (it != null) {
                hashMap.remove(it.id)
            }
        }
        return removeAll
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        // Ids are read before removal because the elements are gone afterwards; toIndex is
        // exclusive.
        for (i in fromIndex until toIndex) {
            hashMap.remove(get(i)?.id)
        }
        super.removeRange(fromIndex, toIndex)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(hashMap.size)
        hashMap.forEach {
            dest.writeString(it.key)
            val value = it.value
            if (value != null) {
                // The concrete class is stored so the reader can pick its class loader for
                // readValue.
                dest.writeSerializable(value::class.java)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<out AbstractIdItem>> = object : Parcelable.Creator<DataSourceIdItemList<out AbstractIdItem>> {
            override fun createFromParcel(source: Parcel): DataSourceIdItemList<AbstractIdItem> {
                return DataSourceIdItemList(source)
            }

            override fun newArray(size: Int): Array<DataSourceIdItemList<out AbstractIdItem>?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Create an [DataSourceIdItemList] from a [Parcel]
         *
         * This can only create lists of the same [T] and need a [Parcelable.Creator] for every
         * [T] contained in the list.
         */
        @JvmStatic
        fun <T : AbstractIdItem> createTypedDataSourceIdItemList(parcel: Parcel, creator: Parcelable.Creator<T>): DataSourceIdItemList<T>? {
            var size = parcel.readInt()
            // A negative size stands for a null list, which returns null instead of an empty list.
            if (size < 0) return null
            val list = DataSourceIdItemList<T>(size)
            while (size > 0) {
                // Each element is preceded by a flag; zero means a null slot is kept in its
                // position.
                if (parcel.readInt() != 0) {
                    list.add(creator.createFromParcel(parcel))
                } else {
                    list.add(null as T)
                }
                size--
            }
            return list
        }

        /**
         * Create an [DataSourceIdItemList] from a [Parcel]
         *
         * This can only create lists of the same [T].
         */
        @SuppressWarnings("unchecked")
        @JvmStatic
        fun <T : AbstractIdItem> createTypedDataSourceIdItemList(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList<T> {
            var size = parcel.readInt()
            // A negative size means a null list, which this variant does not allow.
            if (size < 0) throw RuntimeException("Is required to be not null")
            val list = DataSourceIdItemList<T>(size)
            while (size > 0) {
                val value = parcel.readValue(loader) as T
                list.add(value)
                size--
            }
            return list
        }
    }
}
