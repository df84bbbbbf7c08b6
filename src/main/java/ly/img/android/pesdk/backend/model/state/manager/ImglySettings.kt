/*
 * Gives settings models a property delegate that holds one value and its default, optional lock
 * callbacks around reads and writes, and an owner to dispatch events on. A write compares the old
 * value with the new one, and only a change runs onChange and then dispatches each event name on
 * the owner, outside the set lock. For the history, a delegate saves and reverts its value either
 * as is or, under CLONE_REVERT, as a copy made by writing the value to a Parcel and reading it
 * back. The same parcel bytes carry the value when the model is parcelled, and settingsProperty
 * builds a delegate from its initial value with no locks and no onChange.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The settings models of the editor. Each value is a [SettingsProperty] delegate: setting it
 * dispatches its event names, the history saves and reverts it by its [RevertStrategy], and a
 * parcel carries it.
 */
abstract class ImglySettings : Settings<ImglySettings.Event> {

    /**
     * The enum is empty because models of this base dispatch string event names.
     */
    enum class Event {}

    constructor() : super()

    /**
     * The parcel may be null, and Settings then treats the model as new rather than restored.
     */
    constructor(parcel: Parcel?) : super(parcel)

    /**
     * A settings value.
     *
     * @param initValue the default value
     * @param type the class of the value
     * @param revertStrategy how the history keeps the value
     * @param isApplyToAll whether the value applies to the whole image
     * @param eventNames the events dispatched when the value changes
     * @param onChange called with the new value after a change
     * @param getLock, getUnlock, setLock, setUnlock called around reads and writes
     */
    open class SettingsProperty<T>(
        initValue: T,
        val type: Class<*>?,
        val revertStrategy: RevertStrategy,
        val isApplyToAll: Boolean,
        val eventNames: Array<String>,
        val onChange: ((T) -> Unit)?,
        val getLock: (() -> Unit)?,
        val getUnlock: (() -> Unit)?,
        val setLock: (() -> Unit)?,
        val setUnlock: (() -> Unit)?
    ) {
        // Kept apart from current; reset goes back to it and isChanged compares against it.
        val defaultValue: T = initValue

        // Volatile, so a value written on one thread is seen by reads on other threads even when
        // no lock callbacks are given.
        @Volatile
        private var current: T = initValue

        /** The current value, read under the get lock. */
        val value: T
            get() {
                getLock?.invoke()
                try {
                    return current
                } finally {
                    getUnlock?.invoke()
                }
            }

        // Set by Settings.bindDelegates; until then set changes the value but dispatches no
        // events.
        internal var owner: Settings<*>? = null

        // Every access binds the owner's delegates first, so the first use of any property gives
        // this delegate its owner and any value restored from a parcel.
        operator fun getValue(thisRef: Any?, property: KProperty<*>?): T {
            (thisRef as? Settings<*>)?.bindDelegates()
            return value
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>?, newValue: T) {
            (thisRef as? Settings<*>)?.bindDelegates()
            set(newValue)
        }

        /**
         * Sets the value; a changed value calls [onChange] and dispatches the [eventNames].
         */
        fun set(newValue: T) {
            setLock?.invoke()
            val changed: Boolean
            try {
                val old = valueUnlocked()
                // A value that is unequal counts as a change, and so does the same mutable
                // instance set again. Setting an Int 3 over 3 counts as no change, but setting
                // back the same list object after editing it in place counts as one.
                changed = old != newValue || (old === newValue && old != null && !isImmutable(old))
                setUnlocked(newValue)
            } finally {
                setUnlock?.invoke()
            }
            // onChange and the events run after setUnlock, so whatever they trigger does not run
            // inside the set lock.
            if (changed) {
                onChange?.invoke(newValue)
                val owner = owner
                if (owner != null) {
                    for (event in eventNames) {
                        // Dispatched with false, the same flag the one-argument
                        // Settings.dispatchEvent passes.
                        owner.dispatchEvent(event, false)
                    }
                }
            }
        }

        private fun valueUnlocked(): T = current

        private fun setUnlocked(newValue: T) {
            current = newValue
        }

        // Values of these types cannot be altered in place, so the same instance set again means
        // nothing changed; any other type is treated as possibly edited.
        private fun isImmutable(value: Any): Boolean =
            value is Number || value is String || value is Boolean || value is Enum<*> || value is Char

        internal fun reset() {
            // Bypasses set, so a reset runs no lock, no onChange and no events.
            setUnlocked(defaultValue)
        }

        internal fun isChanged(): Boolean {
            // Compared with equals, so a mutable default that was edited in place still equals
            // itself and reads as unchanged.
            val current = value
            return current != defaultValue
        }

        /** The value as the history keeps it. */
        internal fun saveValue(): Any? = when (revertStrategy) {
            // A parcel copy keeps later edits to the live value out of the saved one; other
            // strategies keep the reference itself.
            RevertStrategy.CLONE_REVERT -> copyOf(value)
            else -> value
        }

        /** Puts a value kept by [saveValue] back. */
        internal fun revertTo(saved: Any?) {
            // The saved value is copied again on revert, so one save state can be reverted to more
            // than once without sharing an instance with the live value; set then dispatches
            // events only if the value differs.
            @Suppress("UNCHECKED_CAST")
            val v = (if (revertStrategy == RevertStrategy.CLONE_REVERT) copyOf(saved as T) else saved) as T
            set(v)
        }

        private fun copyOf(value: T): Any? {
            // A value that cannot be parcelled comes back as itself, so under CLONE_REVERT the
            // history then shares that instance.
            val bytes = marshall(value) ?: return value
            // Reads back with the value's own class loader, or with this class's loader when the
            // value is null.
            return unmarshall(bytes, value?.let { it::class.java.classLoader } ?: javaClass.classLoader)
        }

        internal fun marshallValue(): ByteArray? = marshall(value)

        // Writes without locks or events and is used while delegates are bound after a parcel
        // restore; it falls back to the loader of the declared type.
        internal fun restoreFrom(bytes: ByteArray, loader: ClassLoader?) {
            @Suppress("UNCHECKED_CAST")
            setUnlocked(unmarshall(bytes, loader ?: type?.classLoader) as T)
        }

        private fun marshall(value: Any?): ByteArray? {
            val parcel = Parcel.obtain()
            return try {
                // writeValue records a type tag along with the value, which lets readValue rebuild
                // it with the given loader.
                parcel.writeValue(value)
                parcel.marshall()
            } catch (e: RuntimeException) {
                // A value Android can't parcel stays out of the parcel and the copy.
                null
            } finally {
                parcel.recycle()
            }
        }

        private fun unmarshall(bytes: ByteArray, loader: ClassLoader?): Any? {
            val parcel = Parcel.obtain()
            return try {
                parcel.unmarshall(bytes, 0, bytes.size)
                // After unmarshall the position sits at the end of the data, so it must go back to
                // 0 before reading.
                parcel.setDataPosition(0)
                parcel.readValue(loader)
            } finally {
                parcel.recycle()
            }
        }
    }

    /** The same as [SettingsProperty]. */
    class Value<T>(
        initValue: T, type: Class<*>?, revertStrategy: RevertStrategy, isApplyToAll: Boolean,
        eventNames: Array<String>, onChange: ((T) -> Unit)?, getLock: (() -> Unit)?,
        getUnlock: (() -> Unit)?, setLock: (() -> Unit)?, setUnlock: (() -> Unit)?
    ) : SettingsProperty<T>(initValue, type, revertStrategy, isApplyToAll, eventNames, onChange, getLock, getUnlock, setLock, setUnlock)

    /**
     * A [SettingsProperty] with the value type taken from [initValue].
     */
    protected inline fun <reified T> settingsProperty(
        initValue: T,
        strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isApplyToAll: Boolean = true,
        invalidateTokens: Array<String> = arrayOf()
    ): SettingsProperty<T> = SettingsProperty(
        initValue, T::class.java, strategy, isApplyToAll, invalidateTokens, null, null, null, null, null
    )
}
