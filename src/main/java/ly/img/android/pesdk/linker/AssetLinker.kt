/*
 * An id-keyed, insertion-ordered registry. Every entry point is synchronized on the linker, and
 * ids come from each item's getId through reflection. Iteration runs over a copy of the values, so
 * later adds or removes do not affect an iteration already under way.
 */
package ly.img.android.pesdk.linker


/**
 * The registered items of one type (config assets, tool panels, titles), in the order they were added, found by their id. An item
 * added again under an id already present replaces the earlier one.
 */
open class AssetLinker<T : Any>(val type: Class<T>) : Iterable<T> {
    private val items = LinkedHashMap<String, T>()

    @Synchronized
    fun add(item: T) {
        // In a LinkedHashMap, replacing a present key keeps the entry's first insertion position.
        // An item without a public getId that returns a String makes idOf throw.
        items[idOf(item)] = item
    }

    @Synchronized
    fun addAll(vararg items: T) {
        for (item in items) add(item)
    }

    @Synchronized
    fun findById(id: String?): T? = id?.let { items[it] }

    @Synchronized
    fun remove(id: String): T? = items.remove(id)

    val size: Int @Synchronized get() = items.size

    @Synchronized
    override fun iterator(): Iterator<T> = ArrayList(items.values).iterator()

    companion object {
        /**
         * The id of an item: what its `getId()` gives (a config asset's id, a panel's tool id).
         */
        @JvmStatic
        fun idOf(item: Any): String = item.javaClass.getMethod("getId").invoke(item) as String
    }
}
