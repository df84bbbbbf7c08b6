/*
 * A volatile boolean, so a write made through set on one thread is seen by readers on other
 * threads.
 */
package ly.img.android.pesdk.kotlin_extension

/**
 * A flag one thread sets and other threads read.
 */
class BlockingResult(initial: Boolean) {

    @Volatile
    var value: Boolean = initial
        private set

    fun set(value: Boolean) {
        this.value = value
    }
}
