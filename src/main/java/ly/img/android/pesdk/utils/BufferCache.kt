package ly.img.android.pesdk.utils

/**
 * Holds one reusable buffer (or other object) and hands the one it drops to [onRelease].
 * [state] lets a reader check and replace the cached value in one place.
 */
class BufferCache<T>(val onRelease: (T) -> Unit = {}) {

    /** The cached value, null while none was made or after [clear]. */
    @Volatile
    var valueOrNull: T? = null

    inner class State {
        val cache: BufferCache<T> get() = this@BufferCache

        /** False once a reader found the cached value unfit (e.g. of another size). */
        var valid = true
    }

    val state = State()

    /** Drops the cached value, handing it to [onRelease] (a release that clears again finds it gone). */
    fun clear() {
        val old = valueOrNull
        valueOrNull = null
        old?.let(onRelease)
    }

    /** Hands the cached value (null if none) to [block] and returns what it gives. */
    inline fun <R> getWithCallback(block: (T?) -> R): R = block(valueOrNull)
}
