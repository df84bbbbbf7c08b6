package com.garlanex.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Thin wrapper around the shared storage SharedPreferences files; data values
 * are stored under composite keys of the form key@storageId.
 */
class PreferencesStorage(context: Context) {
    /**
     * These three files are separate; config, data and pending-emit entries never share a
     * namespace.
     */
    val configPrefs: SharedPreferences = context.getSharedPreferences("rn-shared-storage-config", Context.MODE_PRIVATE)
    val dataPrefs: SharedPreferences = context.getSharedPreferences("rn-shared-storage-data", Context.MODE_PRIVATE)
    val pendingEmitPrefs: SharedPreferences = context.getSharedPreferences("rn-shared-storage-pending-emit", Context.MODE_PRIVATE)

    val isInitialized: Boolean
        get() = configPrefs.getBoolean("shared_storage_is_initialized", false)

    /**
     * Returns null when no entry exists for this key in that storage.
     */
    fun getValue(storageId: String, key: String): String? {
        return dataPrefs.getString(buildKey(storageId, key), null)
    }

    /**
     * This removes from the pending-emit file only, using the plain key rather than the composite
     * data key.
     */
    fun removeKey(key: String) {
        pendingEmitPrefs.edit().remove(key).apply()
    }

    fun putValue(storageId: String, key: String, value: String) {
        dataPrefs.edit().putString(buildKey(storageId, key), value).apply()
    }

    /**
     * Stores an entry under a composite key that is already built, as another app sends its data.
     */
    fun putValue(compositeKey: String, value: String) {
        dataPrefs.edit().putString(compositeKey, value).apply()
    }

    /**
     * The config JSON in force; null until the bundled one was first stored.
     */
    fun getConfig(): String? {
        return configPrefs.getString("shared_storage_config", null)
    }

    fun setConfig(configJson: String) {
        configPrefs.edit().putString("shared_storage_config", configJson).apply()
    }

    companion object {
        /**
         * For example key "theme" in storage "app1" becomes "theme@app1". A key containing '@' can
         * make two different pairs produce the same composite key.
         */
        fun buildKey(storageId: String, key: String): String? {
            return "$key@$storageId"
        }
    }
}
