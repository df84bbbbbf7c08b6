/*
 * Restores a model from a parcel by reading keyed byte arrays into restoredValues, then hands each
 * array to its delegate when bindDelegates first finds that delegate among the instance's fields.
 * bindDelegates walks the class chain up to Settings, keys each delegate by declaring class and
 * field name, and makes this model the delegate's owner, so later changes dispatch events. It
 * stops rescanning once the model has a parent handler. The history reads createSaveState and
 * writes back through revertState, and writeToParcel writes the delegates in the same keyed form
 * the parcel constructor reads.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Base class of the settings models: a [StateObservable] whose values live in
 * [ImglySettings.SettingsProperty] delegates. The delegates are found by their fields, so they are
 * parcelled, saved into the history and reverted without being listed anywhere.
 */
abstract class Settings<EventEnum : Enum<*>> : StateObservable<EventEnum>, Parcelable {

    /** Values read from a parcel, by delegate key, waiting for their delegate. */
    private var restoredValues: HashMap<String, ByteArray>? = null
    /**
     * A LinkedHashMap keeps the order of discovery, subclass fields first, so writeToParcel writes
     * the delegates in that order.
     */
    private val delegates = LinkedHashMap<String, ImglySettings.SettingsProperty<*>>()
    /**
     * Set once a parent handler exists; from then on bindDelegates returns the map without
     * scanning.
     */
    private var delegatesComplete = false
    /**
     * Keeps onCreate from running again when the model is attached a second time.
     */
    private var created = false

    /** True when this model was read from a parcel rather than created new. */
    val isRestoredFromParcel: Boolean

    constructor() : super() {
        isRestoredFromParcel = false
    }

    constructor(parcel: Parcel?) : super() {
        isRestoredFromParcel = parcel != null
        if (parcel != null) {
            // Written by StateObservable.writeToParcel: the class and the product.
            parcel.readSerializable()
            parcel.readSerializable()
            // Then come the count and the key and byte-array pairs from writeToParcel; a null
            // array is dropped, so that delegate keeps its default.
            val size = parcel.readInt()
            val values = HashMap<String, ByteArray>(size)
            for (i in 0 until size) {
                val key = parcel.readString()!!
                val bytes = parcel.createByteArray()
                if (bytes != null) values[key] = bytes
            }
            restoredValues = values
        }
    }

    /**
     * Collects the delegates of this instance from its fields; values read from a parcel are put
     * into each delegate found for the first time. Until the model is attached, later calls look
     * again, because subclass fields may not all be set yet.
     */
    @Synchronized
    internal fun bindDelegates(): Map<String, ImglySettings.SettingsProperty<*>> {
        if (delegatesComplete) return delegates
        var type: Class<*>? = javaClass
        // Stops before Settings itself, so fields of Settings and its supertypes are never
        // scanned.
        while (type != null && type != Settings::class.java) {
            for (field: Field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                // Static and primitive fields cannot hold a delegate; every other field is read
                // and tested by its value's type.
                if (field.type.isPrimitive) continue
                // The declaring class is part of the key, so a field of the same name in a
                // subclass and in a superclass gets two keys.
                val key = type.name + "." + field.name
                // Fields found on an earlier call are skipped, while a field that was null or held
                // something else is read again on the next scan.
                if (delegates.containsKey(key)) continue
                val value = try {
                    field.isAccessible = true
                    field.get(this)
                } catch (e: Exception) {
                    // A field that cannot be read counts as holding no delegate for this scan.
                    null
                }
                if (value is ImglySettings.SettingsProperty<*>) {
                    delegates[key] = value
                    // From here on, set on this delegate dispatches its events on this model.
                    value.owner = this
                    // remove hands each restored value to one delegate only; bytes with no
                    // matching field stay in restoredValues until the scan is final.
                    restoredValues?.remove(key)?.let { value.restoreFrom(it, javaClass.classLoader) }
                }
            }
            type = type.superclass
        }
        // Once a parent handler is set, the scan is final: later calls return the map as it is,
        // and leftover restored bytes are dropped, so writeToParcel no longer carries them.
        if (parentHandler != null) {
            delegatesComplete = true
            restoredValues = null
        }
        return delegates
    }

    /**
     * The delegates of this model, keyed by declaring class and field name.
     */
    val settingsProperties: Map<String, ImglySettings.SettingsProperty<*>> get() = bindDelegates()

    override fun onAttached() {
        super.onAttached()
        bindDelegates()
        if (!created) {
            created = true
            // A restored model skips onCreate, so values set there cannot overwrite parcelled
            // ones.
            if (!isRestoredFromParcel) onCreate()
        }
    }

    /**
     * Dispatches [event] as an asynchronous event.
     */
    fun dispatchEvent(event: String) = dispatchEvent(event, false)

    /**
     * Called once when a new (not restored) model is attached for the first time.
     */
    open fun onCreate() {}

    /**
     * Called when this model is attached to a [StateHandler].
     */
    open fun onAttach(stateHandler: StateHandler) {}

    /**
     * onAttach runs after the base has attached the model, with the same handler.
     */
    override fun attachToHandler(handler: StateHandler) {
        super.attachToHandler(handler)
        onAttach(handler)
    }

    /**
     * Puts every delegate in place; settings of a feature the licence does not grant keep their
     * default values.
     */
    open fun initSettings() {
        bindDelegates()
        // reset bypasses set, so settings of a feature that is not granted return to their
        // defaults without events or onChange.
        if (!isFeatureEnabled) {
            for (property in delegates.values) {
                property.reset()
            }
        }
    }

    /** Whether the licence grants the feature these settings belong to. */
    open val isFeatureEnabled: Boolean get() = true

    /** Whether these settings take part in the history. */
    open fun isSaveAllowed(): Boolean = true

    /** Whether these settings are locked against changes by the user. */
    open fun isLocked(): Boolean = false

    /**
     * True if a value that the history keeps differs from its default.
     */
    open val hasChanges: Boolean
        get() = bindDelegates().values.any { it.revertStrategy != RevertStrategy.NONE && it.isChanged() }

    /**
     * True if these settings change the result.
     */
    open fun isActive(): Boolean = isFeatureEnabled && hasChanges

    /**
     * The values the history keeps, by delegate key.
     */
    data class SaveState(val values: HashMap<String, Any?>)

    open fun createSaveState(): SaveState {
        val values = HashMap<String, Any?>()
        for ((key, property) in bindDelegates()) {
            // Delegates with the NONE strategy are left out, so revertState leaves them untouched.
            if (property.revertStrategy != RevertStrategy.NONE) {
                values[key] = property.saveValue()
            }
        }
        return SaveState(values)
    }

    /**
     * Puts the values of [saveState] back; each changed value dispatches its events, then
     * `<Class>.STATE_REVERTED` is dispatched.
     */
    open fun revertState(saveState: SaveState) {
        val properties = bindDelegates()
        for ((key, value) in saveState.values) {
            // Keys without a current delegate are skipped, and each revert dispatches that
            // delegate's events only if its value changes.
            properties[key]?.revertTo(value)
        }
        // Dispatched after all values are back, so a listener sees the whole reverted state; for
        // WatermarkSettings the name is WatermarkSettings.STATE_REVERTED.
        dispatchEvent(javaClass.simpleName + ".STATE_REVERTED", false)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base writes first, matching the constructor, which reads two serializables before
        // the count.
        super.writeToParcel(dest, flags)
        val written = ArrayList<Pair<String, ByteArray>>()
        for ((key, property) in bindDelegates()) {
            // A value that cannot be parcelled gives null and is left out, so after a restore that
            // delegate keeps its default.
            property.marshallValue()?.let { written.add(key to it) }
        }
        // Values that could not be read yet (no delegate accessed since the restore) go on as they came.
        restoredValues?.forEach { (key, bytes) -> if (written.none { it.first == key }) written.add(key to bytes) }
        // The count is that of the merged list, so the reading loop in the constructor matches the
        // pairs that follow.
        dest.writeInt(written.size)
        for ((key, bytes) in written) {
            dest.writeString(key)
            dest.writeByteArray(bytes)
        }
    }
}
