/*
 * A Thread whose run() hands its shared ThreadSafeFlags to runLoop, which by default calls the
 * callback given to the second constructor. Termination clears active on those flags and then
 * wakes the loop, so a loop must check active after every wait. terminateAndWait joins unless it
 * is called from the thread itself.
 */
package ly.img.android.pesdk.utils

/**
 * A thread running [runLoop] until it is terminated. The loop sleeps with
 * [ThreadSafeFlags.waitIfDirty] and is woken by [wake]; [active] false ends it.
 */
open class TerminableThread(name: String) : Thread(name) {

    /** The loop state shared with [runLoop]. */
    val loop = ThreadSafeFlags()

    /** Whether the loop keeps running; false ends it after the current pass. */
    var active: Boolean
        get() = loop.active
        set(value) {
            loop.active = value
        }

    /** The work of the thread; runs while [ThreadSafeFlags.active]. */
    protected open fun runLoop(loop: ThreadSafeFlags) {
        // With no callback and no override, run() returns at once and the thread ends.
        callback?.invoke(loop)
    }

    final override fun run() {
        runLoop(loop)
    }

    /** Wakes the loop if it sleeps. */
    open fun wake() {
        loop.wake()
    }

    /** Ends the loop and wakes it so it sees that. */
    fun terminate() {
        // The flag is cleared before the wake, so the woken loop already sees that it is inactive.
        active = false
        wake()
    }

    /** Ends the loop and waits for the thread to finish (unless called from the thread itself). */
    fun terminateAndWait() {
        terminate()
        // A join from the thread itself would wait for its own end forever.
        if (currentThread() !== this) join()
    }

    protected open fun finalize() {}

    private var callback: ((ThreadSafeFlags) -> Unit)? = null

    /** A thread whose loop is [callback] (it runs until it returns; it should check [ThreadSafeFlags.active]). */
    constructor(nameSuffix: String, callback: (ThreadSafeFlags) -> Unit) : this(nameSuffix) {
        // Assigned after the primary constructor has run, before start() can be called on the new
        // object.
        this.callback = callback
    }
}
