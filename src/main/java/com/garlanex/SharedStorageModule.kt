/*
 * Exposes a shared key-value store to JS as the SharedStorage native module and keeps copies in
 * related installed apps in step. When the starting config is enabled, construction opens the
 * cross-app notifier, subscribes to config updates and then either runs a one-time background
 * exchange or announces readiness. Each JS method reads the config once, rejects if the library is
 * disabled, writes locally and then pushes the change to related apps under a named action.
 */
package com.garlanex

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.garlanex.config.ConfigUpdateListener
import com.garlanex.config.SharedConfig
import com.garlanex.emitter.StorageEventEmitter
import com.garlanex.ipc.CrossAppNotifier
import com.garlanex.ipc.SharedStorageProvider
import com.garlanex.storage.PreferencesStorage
import com.garlanex.storage.SyncCoordinator
import com.garlanex.utils.AppProviderUtils
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SharedStorageModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ConfigUpdateListener {
    private val storage = PreferencesStorage(reactContext)
    /**
     * Held atomically because onConfigUpdate replaces it while JS calls may be reading it; each
     * method takes one snapshot and uses it for the whole call.
     */
    private val configRef: AtomicReference<SharedConfig> =
        AtomicReference(
            SharedConfig(
                reactContext,
                storage,
            ),
        )
    /**
     * Assigned only in init, and only when the starting config is enabled.
     */
    private lateinit var ipc: CrossAppNotifier

    init {
        val tempConfig = configRef.get();
        if (tempConfig.enabled) {
            ipc = CrossAppNotifier(reactApplicationContext, tempConfig.storageId)
            tempConfig.addListener(this)
            val emitter = ReadyEmitter(reactContext, tempConfig, storage)

            // The first exchange makes provider calls into other apps, so it runs off the
            // constructor's thread; an already initialised store only needs to announce readiness.
            if (!storage.isInitialized) {
                // First initialisation runs on a background thread.
                GlobalScope.launch {
                    doFirstInitialisationOnBackground(emitter)
                }
            } else {
                // Already initialised: only notify JS that storage is ready.
                emitter.emitReady()
            }
        }
    }

    /**
     * Takes the config and data of every installed related app, then introduces this app to them
     * with the merged config and data, marks the store initialised and tells JS it is ready.
     */
    private fun doFirstInitialisationOnBackground(emitter: ReadyEmitter) {
        val config = configRef.get()
        val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)
        val relatedAppsAndroidIds = config.appIds.toAppIds(relatedApps)
        // Related apps are asked in turn for config and data; a null reply or any exception, such
        // as malformed JSON, skips that app.
        for (androidId in relatedAppsAndroidIds) {
            try {
                val response = reactApplicationContext.contentResolver.call(
                    SharedStorageProvider.ProviderUri.buildUri(androidId),
                    "configAndData",
                    config.storageId,
                    null,
                ) ?: continue
                // The reply's config is applied, then each {key, value} pair is stored locally,
                // e.g. [{"key":"k","value":"v"}] stores k as v.
                config.updateFromJson(response.getString("config")!!)
                val dataArray = JSONArray(response.getString("data"))
                for (i in 0 until dataArray.length()) {
                    val obj = dataArray.getJSONObject(i)
                    storage.putValue(obj.getString("key"), obj.getString("value"))
                }
            } catch (e: Exception) {
                // Best-effort, the other app might be absent or busy
            }
        }

        // Sent only if some related app was found; it carries this app's config and every
        // dataPrefs entry, including what was just pulled.
        if (relatedAppsAndroidIds.isNotEmpty()) {
            val dataArray = JSONArray()
            for ((key, value) in storage.dataPrefs.all) {
                dataArray.put(JSONObject().apply {
                    put("key", key)
                    put("value", value)
                })
            }
            val bundle = Bundle().apply {
                putString("config", storage.getConfig())
                putString("data", dataArray.toString())
            }
            ipc.notifyRelatedStorages(bundle, "introduceMyself", relatedAppsAndroidIds)
        }

        // The flag is written after the exchange and before emitReady, so JS hears ready once
        // merging is done.
        storage.configPrefs.edit().putBoolean("shared_storage_is_initialized", true).apply()
        emitter.emitReady()
    }

    /**
     * Returns true after rejecting, so the caller returns at once.
     */
    private fun rejectIfDisabled(config: SharedConfig, promise: Promise): Boolean {
        if (!config.enabled) {
            promise.reject(Exception("Shared storage library is disabled"))
            return true
        }
        return false
    }

    @ReactMethod
    fun set(
        key: String,
        value: String,
        promise: Promise,
    ) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        // if previous value is the same - synchronisation won't be run.
        if (storage.getValue(config.storageId, key) != value) {
            // setValue gets false here, unlike forceUpdateRelatedApps, and related apps receive
            // the same key and value under the set action.
            val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)
            val syncCoordinator = SyncCoordinator(reactApplicationContext, storage, config)
            syncCoordinator.setValue(syncCoordinator.localStorageId, key, value, relatedApps, false)
            if (relatedApps.isNotEmpty()) {
                val relatedAppsAndroidIds = config.appIds.toAppIds(relatedApps)
                val bundle = Bundle().apply {
                    putString("key", key)
                    putString("value", value)
                }
                ipc.notifyRelatedStorages(bundle, "set", relatedAppsAndroidIds)
            }
        }

        // Reached whether or not the value changed, e.g. setting "1" over a stored "1" skips all
        // syncing but still calls removeKey and resolves true.
        storage.removeKey(key)
        promise.resolve(true)
    }

    @ReactMethod
    fun callPendingEmit(
        key: String,
        promise: Promise,
    ) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        // A pending key has its event replayed: removeKey runs, then a set event is sent if a
        // value exists, else a removed event. Resolves false when nothing was pending.
        val isPendingEmit = storage.pendingEmitPrefs.getBoolean(key, false)
        if (isPendingEmit) {
            storage.removeKey(key)
            val value = storage.getValue(config.storageId, key)
            if (value != null) {
                StorageEventEmitter(reactApplicationContext).notifySet(key, value)
            } else {
                StorageEventEmitter(reactApplicationContext).notifyRemoved(key)
            }
            promise.resolve(true)
            return
        }
        promise.resolve(false)
    }

    @ReactMethod
    fun get(
        key: String,
        storageId: String?,
        promise: Promise,
    ) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        // A foreign id must map to a package in appIds whose provider is installed; either failure
        // rejects.
        if (storageId != null) {
            val packageName = try {
                config.appIds.getAppId(storageId)
            } catch (e: Exception) {
                promise.reject(e)
                return
            }
            if (!AppProviderUtils.isProviderInstalled(reactApplicationContext, packageName)) {
                promise.reject(Exception("App with storage id: $storageId doesn't exist (not installed)"))
                return
            }
        }
        val targetStorageId = storageId ?: config.storageId
        // removeKey runs only when reading this app's own storage, passed explicitly or defaulted.
        if (targetStorageId == config.storageId) {
            storage.removeKey(key)
        }

        promise.resolve(storage.getValue(targetStorageId, key))
    }

    @ReactMethod
    fun forceUpdateRelatedApps(
        key: String,
        promise: Promise,
    ) {

        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)
        val synchronizer = SyncCoordinator(reactApplicationContext, storage, config)
        // The value is rewritten with the force flag true and re-read afterwards, so related apps
        // receive whatever setValue left stored, null included.
        val value = synchronizer.storage.getValue(synchronizer.localStorageId, key)
        synchronizer.setValue(synchronizer.localStorageId, key, value, relatedApps, true)
        if (relatedApps.isNotEmpty()) {
            val localValue = storage.getValue(config.storageId, key)

            val relatedAppsAndroidIds = config.appIds.toAppIds(relatedApps)
            val bundle = Bundle().apply {
                putString("key", key)
                putString("value", localValue)
            }
            ipc.notifyRelatedStorages(bundle, "force_update_related_apps", relatedAppsAndroidIds)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun remove(
        key: String,
        promise: Promise,
    ) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)
        val synchronizer = SyncCoordinator(reactApplicationContext, storage, config)
        val localStorageId = synchronizer.localStorageId
        // Removal is a setValue with null; related apps then get a remove action carrying only the
        // key.
        synchronizer.setValue(localStorageId, key, null, relatedApps, false)
        if (relatedApps.isNotEmpty()) {
            val relatedAppsAndroidIds = config.appIds.toAppIds(relatedApps)
            val bundle = Bundle().apply {
                putString("key", key)
            }
            ipc.notifyRelatedStorages(bundle, "remove", relatedAppsAndroidIds)
        }
        storage.removeKey(key)
        promise.resolve(true)
    }

    @ReactMethod
    fun isReady(promise: Promise) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        promise.resolve(
            storage.isInitialized,
        )
    }

    @ReactMethod
    fun isEnabled(promise: Promise) {
        // Never rejects, so JS can ask whether the library is enabled at all.
        promise.resolve(configRef.get().enabled)
    }

    @ReactMethod
    fun getAll(
        key: String,
        excludeCaller: Boolean = false,
        promise: Promise,
    ) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        val currentAppId = config.storageId
        val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)
        val storageMap = linkedMapOf<String, String>()
        // Keys have the form key@storageId, e.g. color@appB splits into color and appB; only
        // entries whose first part matches are kept, indexed by storage id.
        for (keyVal in storage.dataPrefs.all) {
            val keys = (keyVal.key as String).split('@')

            // keys is pair of [key] and [storageId]
            // remove other keys
            if (keys[0] == key) {
                storageMap[keys[1]] = keyVal.value as String
            }
        }

        val result = WritableNativeArray()
        for (appData in storageMap) {
            val storageId = appData.key
            val value = appData.value
            // Kept for this app's own id unless excludeCaller is set, or for any id among the
            // related apps found now.
            if ((storageId == currentAppId && !excludeCaller) || relatedApps.contains(storageId)) {
                result.pushMap(
                    WritableNativeMap().apply {
                        putString("storageId", storageId)
                        putString("value", value)
                    },
                )
            }
        }
        promise.resolve(result)
    }

    @ReactMethod
    fun getInstalledApps(promise: Promise) {
        val config = configRef.get()
        if (rejectIfDisabled(config, promise)) return

        try {
            val relatedApps = AppProviderUtils.findSharedStorageApps(reactApplicationContext, config.appIds)

            val result = Arguments.createArray()
            relatedApps.forEach { result.pushString(it) }
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /**
     * Present so the JS event emitter can call them; no listener bookkeeping happens here.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        // No-op
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // No-op
    }

    override fun getName(): String {
        return NAME
    }

    companion object {
        const val NAME = "SharedStorage"
    }

    /**
     * The old config is unsubscribed before the new one subscribes and is published, so only the
     * current config calls back here.
     */
    override fun onConfigUpdate() {
        val oldConfig = configRef.get()
        oldConfig.removeListener(this)
        val newConfig = SharedConfig(reactApplicationContext, storage)
        newConfig.addListener(this)
        configRef.set(newConfig)
    }
}
