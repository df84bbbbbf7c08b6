/*
 * Loads the sharing config, choosing between the copy saved in PreferencesStorage and the
 * sharedstorage.json asset by version, and exposes its app id map and rules. When the bundled copy
 * replaces a saved one, the constructor pushes it to the other installed sharing apps through
 * their content providers. Updates from other apps arrive through updateFromJson, which accepts
 * only a higher version. It then notifies listeners kept in a process-wide weak registry that all
 * instances share.
 */
package com.garlanex.config

import android.content.Context
import android.os.Bundle
import com.garlanex.ipc.SharedStorageProvider
import com.garlanex.storage.PreferencesStorage
import com.garlanex.utils.AppProviderUtils
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class SharedConfig(private val _context: Context, private val _storage: PreferencesStorage) {
    companion object {
        private val _listeners = CopyOnWriteArrayList<ListenerEntry>()

        object ListenerRegistry {
            // drops entries whose references were collected, and the entry matching the given pair
            fun removeListener(listener: ConfigUpdateListener?, config: SharedConfig?) {
                // Walking backwards keeps removeAt from shifting entries not yet visited. When
                // both arguments are null, only entries with collected references are removed.
                for (i in _listeners.size - 1 downTo 0) {
                    val entry = _listeners[i]
                    val listenerRef = entry.listenerRef.get()
                    val configRef = entry.configRef.get()
                    if (listenerRef == null || configRef == null || (listener != null && config != null && listenerRef == listener && configRef == config)) {
                        _listeners.removeAt(i)
                    }
                }
            }
        }
    }

    var version = 0
        private set
    /**
     * This is assigned only when an enabled config is applied; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appIds : AppIdMap
    var rules: RuleList? = null
        private set
    var enabled = false
        private set

    init {
        enabled = true

        var configStr = _storage.getConfig()
        val file = _context.assets.open("sharedstorage.json")
        val buffer = ByteArray(file.available())
        file.read(buffer)
        val bundledConfigStr = buffer.toString(Charsets.UTF_8)
        var sendHello = false
        if (configStr == null) {
            configStr = bundledConfigStr
            _storage.setConfig(configStr)
        } else {
            // may update from bundled into native config
            val configVersion = JSONObject(configStr).getInt("version")
            val bundledConfigVersion = JSONObject(bundledConfigStr).getInt("version")
            // Example: a saved version 3 and a bundled version 5 replace the saved copy, while
            // equal versions keep the saved one.
            if (configVersion < bundledConfigVersion) {
                sendHello = true // bundled version newer, inform other apps
                configStr = bundledConfigStr
                _storage.setConfig(configStr)
            }
        }

        val config = JSONObject(configStr)
        applyConfig(config)

        if (sendHello) {
            // send back our own config
            val appStorageIds = AppProviderUtils.findSharedStorageApps(_context, appIds)

            if (appStorageIds.isNotEmpty()) {
                val androidIds = appIds.toAppIds(appStorageIds)
                val ownStorageId = storageId
                val bundle = Bundle()
                bundle.putString("config", _storage.getConfig())

                try {
                    for (androidId in androidIds) {
                        // The config goes in the extras and this app's storage id is passed as the
                        // argument. The first failing call ends the loop for the remaining apps.
                        _context.contentResolver.call(SharedStorageProvider.ProviderUri.buildUri(androidId), "updateConfig", ownStorageId, bundle)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    val storageId: String
        get() = appIds.getStorageId(_context.packageName)

    private fun applyConfig(json: JSONObject) {
        // A disabled config leaves version, appIds and rules as they were.
        enabled = json.optBoolean("is_enabled", true)
        if (enabled) {
            version = json.getInt("version")
            appIds = AppIdMap(json.getJSONArray("app_ids"))
            rules = RuleList(json.getJSONArray("rules"))
        }
    }

    fun addListener(listener: ConfigUpdateListener) {
        ListenerRegistry.removeListener(null, null);
        _listeners.add(ListenerEntry(listener, this))
    }

    fun removeListener(listener: ConfigUpdateListener) {
        ListenerRegistry.removeListener(listener, this)
    }

    fun updateFromJson(configStr: String) {
        val inConfig = JSONObject(configStr)
        // Example: at version 4, an incoming version 4 is ignored, and version 5 is saved and
        // applied.
        if (inConfig.getInt("version") > version) {
            _storage.setConfig(configStr)
            applyConfig(inConfig)

            for (entry in _listeners) {
                val listener = entry.listenerRef.get()
                val foundConfig = entry.configRef.get()
                // Only listeners registered through other instances are notified; this instance's
                // own listeners are skipped.
                if (foundConfig != null && foundConfig != this) {
                    listener?.onConfigUpdate()
                }
            }
        }
    }
}
