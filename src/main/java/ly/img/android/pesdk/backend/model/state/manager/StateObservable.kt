package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import io.sentry.android.core.SentryLogcatAdapter
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.WeakCallSet
import ly.img.android.utils.SharedLockCache

/**
 * Base class for an observable state.
 * Register state changes and its listeners. To use this base class an implementation of [StateHandler]
 * is needed.
 *
 *
 * Adding a callback is ignored and removing one throws, if the object is frozen. See [isFrozen].
 *
 * @see [Settings]
 */
@Suppress("PropertyName")
abstract class StateObservable<EventEnum : Enum<*>> {
    private var callbacks: CallbackSet = CallbackSet()
    private var handlerRef = WeakReference<StateManager>(null)

    private var product: IMGLYProduct = IMGLYProduct.UNKNOWN

    /**
     * Returns the parent [StateManager] if connected. Returns null otherwise.
     */
    val parentHandler: StateManager?
        get() = handlerRef.get()

    private var bound: Boolean = false

    /**
     * Set once this model has been attached to a [StateManager] by [attach].
     */
    private var attached: Boolean = false

    /**
     * Init the state object.
     */
    constructor()

    @Deprecated("The argument is ignored, use the no-argument constructor.")
    constructor(unused: Int)

    constructor(first: Int, second: Int)

    /**
    * Returns the product of this model, or the product of the parent if none is set.
    */
    fun getProduct(): IMGLYProduct {
        // Throws NullPointerException when no product is set here and no parent is connected.
        return if (product != IMGLYProduct.UNKNOWN) product else parentHandler!!.product
    }

    /**
    * Add a callback to the state. The callback will be called on each change on the settings object manually.
    *
    * @param listener The callback that the system will call.
    */
    @Synchronized
    fun addCallback(listener: StateChangeListener) {
        if (isFrozen) {
            SentryLogcatAdapter.d("Settings", "${javaClass.name} Object is frozen and can not have an callback")
            return
        }
        callbacks.add(listener)
    }

    /**
    * Dispatches the event to the listeners of the attached [StateHandler] and notifies all
    * [StateChangeListener] registered on this StateClass model.
    * Does nothing if this model is frozen or not attached to a [StateHandler].
    *
    * @param event The event tag to be dispatched
    * @param sync true to run the synchronous calls of the event
    */
    open fun dispatchEvent(event: String?, sync: Boolean) {
        // A frozen model dispatches nothing, neither to the handler nor to its own callbacks.
        if (isFrozen.not()) {
            val handler = handler

            // Without a StateHandler parent, neither handler listeners nor this model's own
            // callbacks are notified.
            if (handler != null) {
                // A null event skips all handler dispatch, but the local callbacks below still
                // receive null.
                if (event != null) {
                    val dispatcher = handler.eventDispatcher
                    // The name is recorded before the channel is looked up, so every dispatched
                    // name is registered even when nobody listens.
                    dispatcher.registeredNames.add(event)
                    val channel = dispatcher.getOrCreateChannel(event)
                    val listeners = channel.listeners
                    if (listeners.hasCallbacks()) {
                        var i = 0
                        try {
                            // Walks the listener list until it yields null; the finally block
                            // releases it even if a listener throws.
                            while (true) {
                                val instance = listeners[i++] ?: break
                                val listener = instance.listenersByEvent[channel.eventKey]
                                if (listener != null) {
                                    val value = instance.instance
                                    // Listeners hold their target weakly, so a collected target is
                                    // skipped rather than invoked.
                                    if (value != null) {
                                        listener.invoke(instance, value, sync)
                                    }
                                }
                            }
                        } finally {
                            listeners.release()
                        }
                    }
                    if (sync) {
                        // The pending flag coalesces repeated events: while a task is queued,
                        // further dispatches of the same kind add no second task.
                        if (channel.syncMainPending.compareAndSet(false, true)) {
                            // On the main thread the task runs inline; off the main thread it is
                            // posted to the main thread.
                            if (ThreadUtils.isMainThread()) {
                                channel.syncMainTask.run()
                            } else {
                                channel.syncMainTask.post()
                            }
                        }
                    } else {
                        if (channel.asyncMainPending.compareAndSet(false, true)) {
                            channel.asyncMainTask.post()
                        }
                    }

                    // Worker tasks use the same coalescing per kind; sync and async each have
                    // their own pending flag.
                    if (sync) {
                        if (channel.syncWorkerPending.compareAndSet(false, true)) {
                            ThreadUtils.runOnWorker(channel.syncWorkerTask)
                        }
                    } else {
                        if (channel.asyncWorkerPending.compareAndSet(false, true)) {
                            ThreadUtils.runOnWorker(channel.asyncWorkerTask)
                        }
                    }
                    val allListerners = handler.lockedStateMap
                    val lock = allListerners.lock.readLock()
                    // Taken as a read lock so concurrent dispatches can iterate the call map
                    // together.
                    lock.lock()
                    try {
                        // Calls registered under the null key receive every event, and run before
                        // the calls for this specific event.
                        allListerners.map[null]?.forEach { it.onStateChanged(event) }
                        allListerners.map[event]?.forEach { it.onStateChanged(event) }
                    } finally {
                        lock.unlock()
                    }
                }
                val iterator = callbacks.iterator()
                while (iterator.hasNext()) {
                    val callback = iterator.next()
                    callback.onStateChanged(event)
                }
            }
        }
    }

    /**
     * Returns the current [StateHandler] if connected. Returns null otherwise.
     */
    val handler: StateHandler? get() = parentHandler as? StateHandler

    fun <StateClass : StateObservable<out Enum<*>>> getStateOf(kc: KClass<StateClass>): StateClass {
        return getState(kc.java)
    }

    @Suppress("FINAL_UPPER_BOUND")

    /**
    * Returns a class instance of a model. If this model is attached to a [StateHandler] the handler's
    * instance is returned. A [Settings] class is requested from the parent; if the parent is a
    * [SettingsList] the settings are obtained from it. Otherwise a new instance is created.
    *
    * @throws StateUnboundedException if this model has never been attached.
    */
    fun <StateClass : StateObservable<out Enum<*>>> getState(
            stateClass: Class<StateClass>
    ): StateClass {
        val parent = parentHandler
        if (parent == null) {
            // A model that was attached once but whose weakly held parent has since been collected
            // passes this check with a null parent.
            if (!bound) {
                throw StateUnboundedException()
            }
        }

        return when (parent) {
            is StateHandler -> {
                // When attached to a StateHandler, the handler's instance always wins over the
                // branches below.
                parent.getState<StateClass>(stateClass)
            }
            else -> {
                when {
                    // Settings classes are fetched from the parent; with a null parent this throws
                    // NullPointerException.
                    Settings::class.java.isAssignableFrom(stateClass) -> parent!!.getSettingsModel(stateClass)
                    parent is SettingsList -> parent.obtainSettings(stateClass)
                    else -> {
                        try {
                            // Fallback creates a fresh, unshared instance each call.
                            stateClass.newInstance()
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException(e)
                        } catch (e: InstantiationException) {
                            throw RuntimeException(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if the product of this model has the [feature].
     */
    fun hasFeature(feature: Feature): Boolean {
        return getProduct().hasFeature(feature)
    }

    /**
    * Checks a [Settings] model registered in the attached [StateHandler].
    *
    * @param className The class name of a state class
    * @return true if the model found for [className] is a [Settings] and it is active, false otherwise.
    * @throws StateUnboundedException if this model has never been attached.
    */
    fun hasSetting(className: String): Boolean {
        val parent = parentHandler
        if (parent == null) {
            // Same check as in getState: a collected parent after binding falls through and
            // returns false.
            if (!bound) throw StateUnboundedException()
        }

        if (parent is StateHandler) {
            val settings = parent.getStateByName(StateObservable::class.java, className)
            if (settings is Settings) {
                return settings.isActive()
            }
        }
        return false
    }

    /**
     * Attach model to a [StateHandler] and register it there.
     * Throws if the handler's product differs from a product set before.
     */
    open fun attachToHandler(handler: StateHandler) {
        val oldProduct = product
        // The product is overwritten before the check, so after a mismatch exception the model
        // keeps the handler's product.
        product = handler.product
        // UNKNOWN means no product yet, so the first attach always succeeds.
        if (oldProduct != IMGLYProduct.UNKNOWN && product != oldProduct) {
            throw IllegalArgumentException("Mixed Settings, found $oldProduct Settings in " +
                    "$product config")
        }
        handlerRef = WeakReference<StateManager>(handler)
        bound = true
        // onAttached runs before registration, so the handler does not yet know this model when
        // the hook fires.
        this.onAttached()
        handler.register(this)
    }

    /**
     * Called when an object is attached to a [StateManager]
     */
    open fun onAttached() {}

    /**
    * Remove listener from this StateClass model. There for this listener must be registered otherwise this call have no effect.
    * Throws if this model is frozen.
    *
    * @param listener to be removed from this StateClass model.
    */
    @Synchronized
    fun removeCallback(listener: StateChangeListener) {
        if (isFrozen) {
            throw RuntimeException("${javaClass.name} is frozen and can not have an callback")
        }
        callbacks.remove(listener, false)
    }

    /**
     * Unlike attachToHandler, this does not register the model with the manager and also sets
     * attached.
     */
    fun attach(stateHandler: StateManager) {
        val oldProduct = product
        product = stateHandler.product
        if (oldProduct != IMGLYProduct.UNKNOWN && product != oldProduct) {
            throw IllegalArgumentException("Mixed Settings, found $oldProduct Settings in " +
                    "$product config")
        }

        this.attached = true

        handlerRef = WeakReference<StateManager>(stateHandler)
        bound = true

        onAttached()
    }

    open val isFrozen: Boolean get() = false

    class CallbackSet : WeakCallSet<StateChangeListener>()

    open class StateUnboundedException : StateUnbindedException()

    @Deprecated("Replaced by StateUnboundedException.")
    open class StateUnbindedException : RuntimeException(
            "This stateClass model must be attached to a StateHandler before you can call this action"
    )

    /**
     * Write state value
     *
     * @param dest  The parcelable to where the information will be written
     * @param flags The flags passed to this state value
     */
    open fun writeToParcel(dest: Parcel, flags: Int) {
        val lock = SharedLockCache.lock
        /**
         * The class is written first so the reader can know which type to create before reading
         * the rest.
         */
        dest.writeSerializable(javaClass)
        dest.writeSerializable(product)
    }

    /**
     * The model of type [StateClass], as [getState] gives it.
     */
    inline fun <reified StateClass : StateObservable<out Enum<*>>> getState(): StateClass = getState(StateClass::class.java)

    /**
     * True once the model was bound to a handler: asked after its handler is gone, it answers as an
     * unbound model instead of throwing (as [hasSetting] does).
     */
    val isUnboundAllowed: Boolean
        get() = bound
}
