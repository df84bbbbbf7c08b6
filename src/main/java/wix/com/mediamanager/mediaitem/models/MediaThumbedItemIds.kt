package wix.com.mediamanager.mediaitem.models

/**
 * Hands out item ids that are unique within the current session; every id issued or registered is
 * remembered until clear().
 */
internal object MediaThumbedItemIds {
    private val sessionIdsList: MutableList<Long> = mutableListOf()

    // Long.MIN_VALUE means no preferred id was given
    @Synchronized
    fun getNextMediaThumbedItemId(id: Long = Long.MIN_VALUE): Long {
        // A preferred id is kept only if no earlier call has used it; otherwise the current time
        // in milliseconds is taken and bumped by 1 until free, e.g. 1000 and 1001 taken gives
        // 1002.
        val newId = if (id == Long.MIN_VALUE || sessionIdsList.contains(id)) {
            var newId = System.currentTimeMillis()
            while (sessionIdsList.contains(newId)) {
                newId += 1L
            }
            newId
        } else {
            id
        }
        sessionIdsList.add(newId)
        return newId
    }

    /**
     * Lets ids already stored elsewhere be reserved so later calls never reissue them; like
     * getNextMediaThumbedItemId this is synchronized.
     */
    @Synchronized
    fun addAlreadyUsedMediaThumbedItemIds(ids: List<Long>) {
        sessionIdsList.addAll(ids)
    }

    @Synchronized
    fun clear() {
        sessionIdsList.clear()
    }
}
