/*
 * Builds an editor session's state from a SettingsList: it copies the list's models into
 * settingsMap, attaches each one to this handler, then records every settings model's initial
 * state in the HistoryState. Every later request by class goes through getStateModel, which
 * resolves aliases, picks the settings or the runtime map, and creates and attaches a missing
 * model, using a per-product replacement class when one is registered. Listener registration is
 * passed on to the ImglyEventDispatcher, and a copy of the settings is made by a round trip
 * through a Parcel. A context is mapped to its handler by unwrapping ContextWrappers until a
 * StateHandlerProvider is found.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import android.os.Parcelable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.HistoryState

/**
 * The live state of one editor session: the settings taken over from a [SettingsList], the
 * runtime states made on demand, and the dispatch of their events to the registered objects.
 */
open class StateHandler(
    context: Context,
    private val handlerProduct: IMGLYProduct,
    settingsList: SettingsList
) : StateManager {

    /**
     * Takes the product from the settings list itself.
     */
    constructor(context: Context, settingsList: SettingsList) : this(context, settingsList.product, settingsList)

    /**
     * Held weakly, so the handler does not keep the context alive.
     */
    val contextRef = WeakReference(context)
    var activityRef: WeakReference<Activity>? = null

    /** Identifies this handler within the process. */
    val id: Int? = nextId.incrementAndGet()

    /** Holders of this handler; the last one to let go deletes [tempFiles]. */
    val refCount = AtomicInteger(1)
    var isReleased = false
    val tempFiles = HashSet<String>()

    /**
     * Declared above init, so it already exists when init attaches the models.
     */
    val eventDispatcher = ImglyEventDispatcher(this)
    val lockedStateMap = LockedStateMap()

    /** The settings models, by class (or the alias class they stand for). */
    val settingsMap: MutableMap<Class<*>, StateObservable<*>> = ConcurrentHashMap()
    /** The runtime states made by this handler, by class. */
    val stateMap: MutableMap<Class<*>, StateObservable<*>> = ConcurrentHashMap()

    /**
     * Weak keys let an aware object be collected even if it is never unregistered.
     */
    private val stateHandlerAwares = java.util.WeakHashMap<StateHandlerAware, Boolean>()

    init {
        for ((key, settings) in settingsList.settingsMap) {
            settingsMap[key] = settings
        }
        // Attaching is a separate loop after the copy, so every model is already in settingsMap
        // when the first one attaches.
        for (settings in settingsMap.values) {
            settings.attachToHandler(this)
        }
        // Fetched through getStateModel, which creates and attaches the history if the list did
        // not hold one.
        val history = getStateModel(HistoryState::class.java)
        for (settings in settingsMap.values) {
            if (settings is Settings<*>) history.recordInitialState(settings)
        }
    }

    override fun getProduct(): IMGLYProduct = handlerProduct

    /**
     * The model of [stateClass]: a settings model or a runtime state, made and attached on first
     * use.
     */
    @Synchronized
    fun <StateClass : StateObservable<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
        // An aliased class is stored under its alias, so asking for either class returns the same
        // model; state aliases are checked before settings aliases.
        val key = keyOf(stateClass)
        // The map is chosen by the key, not by the requested class, so a class aliased to a
        // Settings class is kept in settingsMap.
        val map = if (Settings::class.java.isAssignableFrom(key)) settingsMap else stateMap
        @Suppress("UNCHECKED_CAST")
        var state = map[key] as StateClass?
        if (state == null) {
            // A replacement class registered for the product is instantiated instead, but the
            // model is still stored under the key.
            val type = productStateClasses[product, stateClass] ?: stateClass
            state = try {
                @Suppress("UNCHECKED_CAST")
                type.getConstructor().newInstance() as StateClass
            } catch (e: NoSuchMethodException) {
                // Only a missing public no-argument constructor is turned into this message; other
                // reflective failures propagate as they are.
                throw RuntimeException("StateClass: \"$type\" has no default constructor")
            }
            // Stored before attachToHandler, so a model that asks for its own class while
            // attaching gets this instance; the method is synchronized, and the monitor is
            // reentrant.
            map[key] = state!!
            state.attachToHandler(this)
            // The history is excluded so that creating it does not record it into itself; the
            // inner getStateModel call may create the history first.
            if (state is Settings<*> && state !is HistoryState) {
                getStateModel(HistoryState::class.java).recordInitialState(state)
            }
        }
        return state!!
    }

    override fun <StateClass : StateObservable<*>> getSettingsModel(stateClass: Class<StateClass>): StateClass = getStateModel(stateClass)

    fun <StateClass : StateObservable<*>> getSettings(stateClass: Class<StateClass>): StateClass = getStateModel(stateClass)

    override fun <StateClass : StateObservable<*>> getState(type: Class<StateClass>): StateClass = getStateModel(type)

    override fun <StateClass : StateObservable<*>> get(kClass: KClass<StateClass>): StateClass = getStateModel(kClass.java)

    operator fun <StateClass : StateObservable<*>> get(stateClass: Class<StateClass>): StateClass = getStateModel(stateClass)

    /**
     * The model registered under the class named [className], if it is a [type]; null when no
     * class of that name exists.
     */
    fun <T : Any> getStateByName(type: Class<T>, className: String): T? {
        // Class.forName resolves the name with the class loader of StateHandler.
        val stateClass = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // The name of a class that is not a state returns null here, while a state class not yet
        // held is created by getStateModel.
        if (!StateObservable::class.java.isAssignableFrom(stateClass)) return null
        @Suppress("UNCHECKED_CAST")
        val state = getStateModel(stateClass as Class<StateObservable<*>>)
        return if (type.isInstance(state)) type.cast(state) else null
    }

    /**
     * Registers [obj] for the state events its class handles.
     */
    fun register(obj: Any) = eventDispatcher.register(obj)

    /**
     * These are aliases of register and unregister.
     */
    fun registerListener(obj: Any) = eventDispatcher.register(obj)

    fun unregister(obj: Any) = eventDispatcher.unregister(obj)

    fun unregisterListener(obj: Any) = eventDispatcher.unregister(obj)

    fun registerStateHandlerAware(aware: StateHandlerAware) {
        synchronized(stateHandlerAwares) { stateHandlerAwares[aware] = true }
        // The handler is handed over only after the aware object has been recorded.
        aware.setStateHandler(this)
    }

    fun unregisterStateHandlerAware(aware: StateHandlerAware) {
        synchronized(stateHandlerAwares) { stateHandlerAwares.remove(aware) }
    }

    /**
     * A new settings list holding copies of the current settings.
     */
    fun createSettingsListDump(): SettingsList {
        // Parcel.obtain takes a pooled parcel, and recycle in finally returns it even if reading
        // fails.
        val parcel = Parcel.obtain()
        try {
            val list = SettingsList.fromSettings(product, settingsMap)
            // Writing and then reading a parcel yields new model instances, so the dump does not
            // hold the live models; the temporary list is released once it has been written.
            list.writeToParcel(parcel, 0)
            list.release()
            // Rewinds to the start, or createFromParcel would read from past the written data.
            parcel.setDataPosition(0)
            return SettingsList.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** The current settings as a settings list. */
    fun export(): SettingsList = createSettingsListDump()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcels a fresh dump rather than the live models.
        createSettingsListDump().writeToParcel(dest, flags)
    }

    private fun keyOf(stateClass: Class<*>): Class<*> =
        stateClassAliases[stateClass] ?: settingsClassAliases[stateClass] ?: stateClass

    /**
     * Thrown when no state handler can be found for a context.
     */
    class StateHandlerNotFoundException : RuntimeException("The context is no StateHandlerProvider and wraps none")

    /**
     * A map keyed by a product and a class.
     */
    class ProductClassMap {
        /**
         * The Pair key needs both the product and the class to match; the stored class is not
         * checked against the type, so get casts without a check.
         */
        private val map = ConcurrentHashMap<Pair<IMGLYProduct, Class<*>>, Class<*>>()

        @Suppress("UNCHECKED_CAST")
        operator fun <T> get(product: IMGLYProduct, type: Class<T>): Class<T>? = map[product to type] as Class<T>?

        operator fun set(product: IMGLYProduct, type: Class<*>, implementation: Class<*>) {
            map[product to type] = implementation
        }
    }

    companion object {
        /**
         * The first handler gets id 1, because incrementAndGet runs before the value is read.
         */
        private val nextId = AtomicInteger(0)

        /** For a product, the class that stands in for a state class. */
        @JvmField
        val productStateClasses = ProductClassMap()

        /** State classes stored under another class. */
        @JvmField
        val stateClassAliases: MutableMap<Class<*>, Class<*>> = ConcurrentHashMap()

        /** Settings classes stored under another class. */
        @JvmField
        val settingsClassAliases: MutableMap<Class<*>, Class<*>> = ConcurrentHashMap()

        /**
         * The state handler of the editor a context belongs to.
         *
         * @throws StateHandlerNotFoundException when the context is none of an editor.
         */
        @JvmStatic
        fun findInContext(context: Context): StateHandler {
            var current: Context? = context
            while (current != null) {
                // The provider types are tested before ContextWrapper, so a wrapper that is also a
                // provider answers for itself; otherwise the chain is unwrapped through
                // baseContext until a context is neither.
                when (current) {
                    is StateHandlerProvider -> return current.stateHandler
                    is ly.img.android.pesdk.ui.activity.StateHandlerProvider -> return current.stateHandler
                    is ContextWrapper -> current = current.baseContext
                    else -> current = null
                }
            }
            // Reached when the chain ends without a provider, for example at an application
            // context.
            throw StateHandlerNotFoundException()
        }

        @JvmStatic
        fun findInViewContext(context: Context): StateHandler = findInContext(context)

        @JvmStatic
        fun fromContext(context: Context): StateHandler = findInContext(context)
    }
}
