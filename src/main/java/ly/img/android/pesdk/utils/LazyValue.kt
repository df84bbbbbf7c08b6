package ly.img.android.pesdk.utils

/**
 * A value made by [initializer] on first use; [hasInstance] tells whether that happened.
 */
open class LazyValue<T>(private val initializer: () -> T) {
    @Volatile
    private var instance: Any? = UNSET

    var value: T
        set(newValue) {
            instance = newValue
        }
        get() {
            var current = instance
            if (current === UNSET) {
                synchronized(this) {
                    current = instance
                    if (current === UNSET) {
                        current = initializer()
                        instance = current
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            return current as T
        }

    fun hasInstance(): Boolean = instance !== UNSET

    private companion object {
        val UNSET = Any()
    }
}
