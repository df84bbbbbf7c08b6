/*
 * Binds one weakly held listening object to a StateHandler and to its CallProvider's call tables.
 * Construction runs the provider's init call on the object while it is alive, and scheduleEvent
 * delays callbacks through one DelayedNotifier per callback.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.lang.ref.WeakReference
import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.StateChecker
import ly.img.android.pesdk.utils.DelayedNotifier

class StateEventListener(obj: Any,
                         accessorInterface: CallProvider,
                         val initStates: HashSet<String>,
                         val stateHandler: StateHandler)
    : StateChecker {
    /**
     * Weak so this listener does not keep the object alive; instance becomes null once it is
     * collected.
     */
    val objectRef = WeakReference(obj)

    val instance: Any? get() = objectRef.get()

    val listenersByEvent = accessorInterface.synchronyCalls
    val listenersByEventType = accessorInterface.mainThreadCalls

    val subscribersByEvent = accessorInterface.workerThreadCalls
    private val timeoutObjects = HashMap<StateChecker.StateCallback, DelayedNotifier<StateChecker.StateCallback>>()

    init {
        instance?.let {
            accessorInterface.initCall.invoke(this, it, false)
        }
    }

    override fun isEnabled(event: String): Boolean {
        return initStates.contains(event)
    }

    fun <StateClass : StateObservable<*>> getStateByClass(stateClass: Class<StateClass>): StateClass {
        @Suppress("UNCHECKED_CAST")
        val state = stateHandler[stateClass] as StateClass
        return state
    }

    fun scheduleEvent(delayMillis: Int, rawObject: Any, callback: StateChecker.StateCallback) {
        val f = timeoutObjects.getOrPut(callback) {
            DelayedNotifier<StateChecker.StateCallback>().also { it.stateManager = this }
        }

        // Overwrites the due time, so a later call with delayMillis 500 sets it to 500 ms after
        // that call.
        f.dueTime = System.currentTimeMillis() + delayMillis
        f.callbacks.put(callback, false)

        // A worker starts only when none is attached, so repeat calls reuse it.
        if (f.worker == null) {
            val worker = f.Worker()
            f.worker = worker
            worker.start()
        }
    }
}
