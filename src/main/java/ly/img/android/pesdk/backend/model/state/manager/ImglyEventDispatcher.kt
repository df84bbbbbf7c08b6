/*
 * Keeps one Channel per event name and a weak map from each registered object to its
 * StateEventListener. Registering looks up the object's CallProvider, wraps it in a listener that
 * gets a copy of the event names seen so far, and adds that listener to the channel of every event
 * named in the provider's three maps. A channel delivers by copying its listener list and invoking
 * each listener's call for the channel's key on the live target. Provider lookups are cached per
 * class, with a marker for classes that have none.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.sdk.AssetsInitializer

/**
 * Delivers the state events of one [StateHandler] to the objects registered on it. What an object
 * handles is told by the [CallProvider] that the generated accessor maps name for its class: calls
 * run at once (synchronous), on the main thread or on the worker thread.
 */
class ImglyEventDispatcher(private val stateHandler: StateHandler) {

    /** Every event name dispatched so far; an object registered later gets its init call for these. */
    val registeredNames: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Channels are made on first use and never removed; unregister only takes listeners out of
     * them.
     */
    private val channels = ConcurrentHashMap<String, Channel>()
    /**
     * WeakHashMap is not thread-safe, so every access below goes through synchronized on this map.
     */
    private val listenersByObject = java.util.WeakHashMap<Any, StateEventListener>()

    /**
     * On a ConcurrentHashMap, getOrPut may build a Channel that is then discarded, but every
     * caller gets the one instance stored for the key.
     */
    fun getOrCreateChannel(event: String): Channel = channels.getOrPut(event) { Channel(event) }

    /**
     * Registers [obj] for the events its class (or a superclass) handles. Does nothing for an
     * object without a call provider or one already registered.
     */
    fun register(obj: Any) {
        // A class without a provider returns here, so any object may be passed in.
        val provider = findCallProvider(obj.javaClass) ?: return
        synchronized(listenersByObject) {
            if (listenersByObject.containsKey(obj)) return
        }
        // The listener gets a copy of the names, so names dispatched after this point do not enter
        // its set.
        val listener = StateEventListener(obj, provider, HashSet(registeredNames), stateHandler)
        synchronized(listenersByObject) {
            listenersByObject[obj] = listener
        }
        // The HashSet merges an event named in more than one of the three maps, so the listener
        // joins each channel once; addIfAbsent also stops a second add.
        val events = HashSet<String>()
        events.addAll(provider.synchronyCalls.keys)
        events.addAll(provider.mainThreadCalls.keys)
        events.addAll(provider.workerThreadCalls.keys)
        for (event in events) {
            getOrCreateChannel(event).listeners.add(listener)
        }
    }

    fun unregister(obj: Any) {
        // Removal scans every channel rather than only the provider's events, and an object that
        // was never registered returns at once.
        val listener = synchronized(listenersByObject) { listenersByObject.remove(obj) } ?: return
        for (channel in channels.values) {
            channel.listeners.remove(listener)
        }
    }

    /**
     * The listeners of one event, with the tasks that run its main-thread and worker calls. Each
     * task runs once for any number of dispatches made while it was pending.
     */
    inner class Channel(val eventKey: String) {
        val listeners = ListenerList()
        val syncMainPending = AtomicBoolean(false)
        val asyncMainPending = AtomicBoolean(false)
        val syncWorkerPending = AtomicBoolean(false)
        val asyncWorkerPending = AtomicBoolean(false)

        /**
         * The sync and async variants differ only in the boolean passed to invoke as initState.
         */
        val syncMainTask: ThreadUtils.ThreadTask = MainTask(true, syncMainPending)
        val asyncMainTask: ThreadUtils.ThreadTask = MainTask(false, asyncMainPending)
        val syncWorkerTask: ThreadUtils.WorkerThreadTask = WorkerTask(true, syncWorkerPending)
        val asyncWorkerTask: ThreadUtils.WorkerThreadTask = WorkerTask(false, asyncWorkerPending)

        private inner class MainTask(val sync: Boolean, val pending: AtomicBoolean) : ThreadUtils.ThreadTask() {
            override fun run() {
                // The flag is cleared before delivering, so a dispatch that arrives during
                // delivery can post the task again instead of being absorbed into a pass that has
                // already started.
                pending.set(false)
                deliver(sync) { it.listenersByEventType }
            }
        }

        private inner class WorkerTask(val sync: Boolean, val pending: AtomicBoolean) :
            ThreadUtils.WorkerThreadTask("event_" + eventKey + "_" + sync + "_" + System.identityHashCode(stateHandler)) {
            override fun run() {
                pending.set(false)
                deliver(sync) { it.subscribersByEvent }
            }
        }

        private inline fun deliver(sync: Boolean, calls: (StateEventListener) -> Map<String, CallProvider.StateCall>) {
            // Iterates a copy, so a listener added or removed by a call during delivery does not
            // affect this pass.
            for (listener in listeners.snapshot()) {
                // A listener on this channel may have no call for this thread's map, since joining
                // a channel through one map says nothing about the others; such listeners are
                // skipped.
                val call = calls(listener)[eventKey] ?: continue
                val target = listener.instance ?: continue
                call.invoke(listener, target, sync)
            }
        }
    }

    /**
     * The listeners of a channel. Read by index while dispatching; [release] ends such a pass.
     */
    class ListenerList {
        private val list = CopyOnWriteArrayList<StateEventListener>()
        /**
         * Holds a per-thread snapshot from the first get until release; without release, the next
         * pass on the same thread would read the old list.
         */
        private val reading = ThreadLocal<List<StateEventListener>?>()

        fun add(listener: StateEventListener) {
            list.addIfAbsent(listener)
        }

        fun remove(listener: StateEventListener) {
            list.remove(listener)
        }

        fun hasCallbacks(): Boolean = list.isNotEmpty()

        fun snapshot(): List<StateEventListener> = ArrayList(list)

        /**
         * The listener at [index] of the list as it was when this pass began, or null past its end.
         */
        operator fun get(index: Int): StateEventListener? {
            var current = reading.get()
            if (current == null) {
                current = snapshot()
                reading.set(current)
            }
            // getOrNull gives null past the end, so with two listeners get(2) returns null and
            // ends a loop that reads by index.
            return current.getOrNull(index)
        }

        fun release() {
            reading.remove()
        }
    }

    companion object {
        /** Read by a new SettingsList so that the dispatcher is initialised before its assets are registered. */
        @JvmField
        val lock = ReentrantLock()

        /**
         * Values are either a CallProvider or NONE, so a class found to have no provider is not
         * walked again.
         */
        private val providerCache = ConcurrentHashMap<Class<*>, Any>()
        private val NONE = Any()

        /**
         * The call provider for [type]: the accessor maps' entry for the class or its nearest
         * superclass.
         */
        @JvmStatic
        fun findCallProvider(type: Class<*>): CallProvider? {
            val cached = providerCache[type]
            // The as? cast turns the NONE marker into null.
            if (cached != null) return cached as? CallProvider
            val accessors = eventAccessors
            var current: Class<*>? = type
            var found: CallProvider? = null
            // Walks from the class through its superclasses, and the first class with an entry
            // wins, so a subclass entry hides its parent's; interfaces are not searched.
            while (current != null && found == null) {
                found = accessors[current]
                current = current.superclass
            }
            // Stored under the queried class rather than the class where the entry was found, so
            // the next lookup for the same class returns without walking.
            providerCache[type] = found ?: NONE
            return found
        }

        /**
         * The merged accessor maps of the generated `sdk_event_accessors` classes, as
         * `AssetsInitializer.eventAccessorMap` builds them.
         */
        @JvmStatic
        val eventAccessors: Map<Class<*>, CallProvider>
            get() = AssetsInitializer.eventAccessorMap
    }
}
