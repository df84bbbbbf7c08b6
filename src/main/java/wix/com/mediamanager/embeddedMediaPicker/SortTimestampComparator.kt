package wix.com.mediamanager.embeddedMediaPicker

// Orders items by sort timestamp, newest first
class SortTimestampComparator : Comparator<SafMediaItem> {
    override fun compare(a: SafMediaItem, b: SafMediaItem): Int {
        // Arguments are swapped, so larger timestamps sort first; compareValues places nulls
        // first.
        return compareValues(b.sortTimestamp, a.sortTimestamp)
    }
}
