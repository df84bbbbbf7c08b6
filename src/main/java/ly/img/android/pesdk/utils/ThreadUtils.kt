/*
 * Gives access to a main-thread Handler, one lazily started daemon Worker, and one shared GL
 * thread with a use count. Worker tasks are keyed by name in an insertion-ordered map with due
 * times: adding a task whose name is still pending replaces it, moves it to the end and restarts
 * its delay. The worker runs the first due task in that order, otherwise it sleeps on a condition
 * until the earliest due time or the next add. ResultHolder and SignalFuture let a caller block
 * until work on another thread is done.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.ImageSize

/**
 * Runs editor work on the main thread or on the shared worker thread. The worker runs its tasks
 * one after the other; a named task that is queued again before it ran is queued only once.
 */
class ThreadUtils {

    /**
     * A task for the main thread; [post] queues it on the main looper.
     */
    abstract class ThreadTask : Runnable {
        fun post() {
            // Calling mainHandler creates the Handler on first use.
            mainHandler.post(this)
        }
    }

    /**
     * A task for the worker thread, named so that queuing it again while pending adds no second
     * run.
     */
    abstract class WorkerThreadTask(val name: String) : Runnable {
        /**
         * Queues this task on the worker thread.
         */
        fun start() {
            worker.addTask(this)
        }

        fun invoke() = start()
    }

    /**
     * A named worker task that runs [delay] milliseconds after it was last queued.
     */
    abstract class DelayedTask @JvmOverloads constructor(name: String, val delay: Long = 0) : WorkerThreadTask(name) {
        /**
         * An Int overload for callers that pass the delay as an int.
         */
        constructor(name: String, delay: Int) : this(name, delay.toLong())
    }

    /** Shrunk name of [ThreadTask]. */
    abstract class b : ThreadTask()

    /** Shrunk name of [WorkerThreadTask]. */
    abstract class d(name: String) : WorkerThreadTask(name)

    /**
     * The worker thread with its queue of pending tasks.
     */
    class Worker : Thread("ImglyWorker") {
        private val lock = ReentrantLock()
        private val wake = lock.newCondition()
        /**
         * Insertion order decides which due task runs first.
         */
        private val queue = LinkedHashMap<String, WorkerThreadTask>()
        private val dueTimes = HashMap<String, Long>()

        init {
            isDaemon = true
        }

        fun addTask(task: WorkerThreadTask) {
            lock.withLock {
                // Removing first matters: putting an existing key into a LinkedHashMap keeps its
                // old position, while remove-then-put moves the re-added task to the end.
                queue.remove(task.name)
                queue[task.name] = task
                // A DelayedTask with a delay of 300 is due 300 ms after this call. Re-adding it
                // 200 ms later pushes it to 500 ms after the first add.
                dueTimes[task.name] = System.currentTimeMillis() + if (task is DelayedTask) task.delay else 0
                // Wakes run(), which may be waiting for a later due time or for no time at all.
                wake.signalAll()
            }
        }

        /**
         * Waits until every task queued so far has run, or the timeout has passed.
         */
        fun waitForIdle(timeoutMillis: Long): Boolean {
            // Checks every millisecond instead of waiting on a condition, and returns false once
            // the time is up.
            val end = System.currentTimeMillis() + timeoutMillis
            while (System.currentTimeMillis() < end) {
                lock.withLock {
                    // busy covers a task already taken off the queue but still running; without
                    // it, idle would be reported while the last task runs.
                    if (queue.isEmpty() && !busy) return true
                }
                sleep(1)
            }
            return false
        }

        /**
         * Written outside the lock when a task finishes and read under the lock in waitForIdle,
         * hence volatile.
         */
        @Volatile
        private var busy = false

        override fun run() {
            while (true) {
                var next: WorkerThreadTask? = null
                lock.withLock {
                    while (next == null) {
                        val now = System.currentTimeMillis()
                        // If it stays at Long.MAX_VALUE, no task is pending and the wait below has
                        // no timeout.
                        var wait = Long.MAX_VALUE
                        for ((name, task) in queue) {
                            // A task without a due time counts as due now.
                            val due = dueTimes[name] ?: 0
                            if (due <= now) {
                                next = task
                                break
                            }
                            wait = minOf(wait, due - now)
                        }
                        val task = next
                        if (task != null) {
                            // busy is set under the same lock as the removal, so waitForIdle never
                            // sees an empty queue while a taken task is not yet marked busy.
                            queue.remove(task.name)
                            dueTimes.remove(task.name)
                            busy = true
                        } else if (wait == Long.MAX_VALUE) {
                            wake.await()
                        } else {
                            // A task due in 120 ms makes the wait at most 120 ms; an addTask ends
                            // it earlier, and the loop then scans again.
                            wake.await(wait, java.util.concurrent.TimeUnit.MILLISECONDS)
                        }
                    }
                }
                try {
                    // Runs outside the lock, so tasks can queue further tasks and adders are not
                    // blocked while a task runs.
                    next?.run()
                } catch (e: Throwable) {
                    // A throwing task is printed and the loop continues; otherwise the single
                    // worker thread would end.
                    e.printStackTrace()
                } finally {
                    busy = false
                }
            }
        }
    }

    /**
     * Holds the result of work done on another thread, with a signal that tells it is done.
     */
    class ResultHolder<T> {
        @Volatile
        var value: T? = null
        val finishFuture = SignalFuture()
    }

    /**
     * A flag another thread can wait for.
     */
    class SignalFuture {
        private val lock = Object()
        private var signaled = false

        /**
         * notifyAll wakes every waiter. Passing false sets the flag back so it can be waited for
         * again.
         */
        fun setSignaled(signaled: Boolean) {
            synchronized(lock) {
                this.signaled = signaled
                lock.notifyAll()
            }
        }

        /** Waits until signaled. */
        fun waitForSignal() {
            synchronized(lock) {
                // The loop repeats the wait after a wake-up that came without a signal.
                while (!signaled) lock.wait()
            }
        }

        /**
         * Waits until signaled or [timeoutMillis] passed; returns whether it was signaled.
         */
        fun getSignalOrTimeout(timeoutMillis: Long): Boolean {
            val end = System.currentTimeMillis() + timeoutMillis
            synchronized(lock) {
                while (!signaled) {
                    // The time left is recomputed on each pass, so early wake-ups do not stretch
                    // the total: with 100 ms and a wake-up at 30 ms, it waits up to 70 ms more.
                    val left = end - System.currentTimeMillis()
                    // wait(0) would mean waiting without a limit, so the loop stops once no time
                    // is left.
                    if (left <= 0) break
                    lock.wait(left)
                }
                return signaled
            }
        }
    }

    /**
     * The size of a source measured on another thread.
     */
    class SizeResult {
        @Volatile
        var size: ImageSize? = null
        val done = AtomicBoolean(false)
    }

    companion object {
        @JvmStatic
        val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        val worker: Worker by lazy { Worker().also { it.start() } }

        @JvmStatic
        val currentInstance: Lazy<Worker> = lazy { worker }

        @JvmStatic
        fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

        @JvmStatic
        fun isUiThread(): Boolean = isMainThread()

        @JvmStatic
        fun thisIsUiThread(): Boolean = isMainThread()

        @JvmStatic
        val thisIsUiThread: Boolean get() = isMainThread()

        /**
         * Runs [runnable] at once when called on the main thread, else queues it there.
         */
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // From the main thread the runnable runs before this returns; from elsewhere it runs
            // later. Callers cannot rely on either order.
            if (isMainThread()) {
                runnable.run()
            } else {
                mainHandler.post(runnable)
            }
        }

        @JvmStatic
        fun runOnUiThread(runnable: Runnable) = runOnMainThread(runnable)

        /**
         * Always queues [runnable] on the main looper, also from the main thread.
         */
        @JvmStatic
        fun postToMainThread(runnable: Runnable) {
            mainHandler.post(runnable)
        }

        /**
         * Runs [block] on the main thread and waits for its result.
         */
        @JvmStatic
        fun <T> runOnMainThreadAndWait(block: () -> T): T? {
            // On the main thread the block runs directly, because posting it and then waiting
            // would block the very thread that has to run it.
            if (isMainThread()) return block()
            val result = ResultHolder<T>()
            mainHandler.post {
                try {
                    result.value = block()
                } finally {
                    // Signalled in finally, so a throwing block still releases the waiting caller;
                    // value then stays null.
                    result.finishFuture.setSignaled(true)
                }
            }
            // Long.MAX_VALUE / 2 makes the wait practically unbounded, while now + timeout inside
            // getSignalOrTimeout stays clear of overflow; Long.MAX_VALUE would overflow to a
            // negative end and return at once.
            result.finishFuture.getSignalOrTimeout(Long.MAX_VALUE / 2)
            // Null when the block threw or returned null.
            return result.value
        }

        @JvmStatic
        fun runOnWorker(task: WorkerThreadTask) {
            worker.addTask(task)
        }

        @JvmStatic
        fun runOnWorker(runnable: Runnable) {
            // A WorkerThreadTask keeps its own name. Other runnables are named from their identity
            // hash, so posting the same object again while it is pending replaces it.
            if (runnable is WorkerThreadTask) {
                worker.addTask(runnable)
            } else {
                worker.addTask(object : WorkerThreadTask("runnable" + System.identityHashCode(runnable)) {
                    override fun run() = runnable.run()
                })
            }
        }

        /**
         * Runs [block] on a background thread of its own.
         */
        @JvmStatic
        fun launchInBackground(block: () -> Unit) {
            // Starts a new daemon thread on each call, with no queue and no limit on how many run.
            Thread({ block() }, "ImglyBackground").apply { isDaemon = true }.start()
        }

        private val runningTasks = java.util.concurrent.atomic.AtomicInteger(0)

        /**
         * Hands a task that ends with [finishTask] to the main thread.
         */
        @JvmStatic
        fun runTask(task: Runnable) {
            runningTasks.incrementAndGet()
            runOnMainThread(task)
        }

        /**
         * Marks a task started by [runTask] as done.
         */
        @JvmStatic
        fun finishTask() {
            runningTasks.decrementAndGet()
        }

        /** Shrunk name of [runOnMainThread]. */
        @JvmStatic
        fun e(runnable: Runnable) = runOnMainThread(runnable)

        // GL members (editor tools): one shared GL thread, kept alive while the editor renders
        // (acquireGlRender) or an export runs (glSupervisorInstance).

        private var sharedGlThread: ly.img.android.opengl.egl.GlThread? = null

        /** The shared GL thread, started if there is none (or it ended). */
        @JvmStatic
        @Synchronized
        fun obtainThread(): ly.img.android.opengl.egl.GlThread {
            // Locks the companion, the same lock GlSupervisor.release takes, so a thread cannot be
            // handed out while it is being terminated.
            val current = sharedGlThread
            // The current thread is reused only if it is alive and still active; an ended or
            // terminated thread is replaced.
            if (current != null && current.isAlive && current.active) return current
            return ly.img.android.opengl.egl.GlThread().also {
                sharedGlThread = it
                // The thread is started before it is returned, so callers can post GL work at
                // once.
                it.start()
            }
        }

        /** The thread that runs GL work ([GlThread.runOnGlThread]). */
        @JvmStatic
        fun getGlThreadRunner(): ly.img.android.opengl.egl.GlThread = obtainThread()

        /** The shared GL thread if one runs. */
        @JvmStatic
        @Synchronized
        fun getGlThread(): ly.img.android.opengl.egl.GlThread? = sharedGlThread?.takeIf { it.isAlive }

        /** Counts the users of the shared GL thread; the last release ends the thread. */
        class GlSupervisor {
            /**
             * Guarded by this supervisor's own monitor; isAcquired reads it under the same lock.
             */
            private var users = 0

            @Synchronized
            fun acquire() {
                // obtainThread also replaces a thread that ended on its own, so every acquire
                // leaves a running thread.
                users++
                obtainThread()
            }

            @Synchronized
            fun release() {
                // The users > 0 guard ignores extra releases: two acquires followed by three
                // releases count down to 0, terminating the thread at the second, and the third
                // does nothing.
                if (users > 0 && --users == 0) {
                    // Locks the supervisor and then the companion, in that order.
                    synchronized(Companion) {
                        // terminate() does not join; the thread ends after its current loop pass.
                        sharedGlThread?.terminate()
                        sharedGlThread = null
                    }
                }
            }

            val isAcquired: Boolean
                @Synchronized get() = users > 0
        }

        @JvmStatic
        val glSupervisorInstance = GlSupervisor()

        @JvmStatic
        fun releaseGlSupervisor() = glSupervisorInstance.release()

        /** An editor screen starts rendering. */
        @JvmStatic
        fun acquireGlRender() = glSupervisorInstance.acquire()

        /** An editor screen stops rendering (never released below zero). */
        @JvmStatic
        fun saveReleaseGlRender() = glSupervisorInstance.release()
    }
}
