/*
 * Exposes this app's shared storage to other apps through ContentProvider.call, the only entry
 * point that does work: query, insert, update and delete throw, and getType returns null. onCreate
 * builds the preferences storage and a SharedConfig, and enables or disables this provider
 * component according to the config's enabled flag. The current config sits in an AtomicReference,
 * and onConfigUpdate swaps it for a freshly built SharedConfig, moving the listener registration
 * along with it. Incoming calls import or export config and data, apply a config update, or pass a
 * set or remove to a SyncCoordinator with the discovered related apps.
 */
package com.garlanex.ipc

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.garlanex.config.ConfigUpdateListener
import com.garlanex.config.SharedConfig
import com.garlanex.storage.PreferencesStorage
import com.garlanex.storage.SyncCoordinator
import com.garlanex.utils.AppProviderUtils
import io.sentry.android.core.performance.AppStartMetrics
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject

class SharedStorageProvider :
  ContentProvider(),
  ConfigUpdateListener {
  private lateinit var storage: PreferencesStorage
  private lateinit var configRef: AtomicReference<SharedConfig>

  override fun onCreate(): Boolean {
    // The two AppStartMetrics calls bracket provider creation so that Sentry's app-start
    // measurement covers the time spent here.
    AppStartMetrics.onContentProviderCreate(this)

    val context = context!!

    storage = PreferencesStorage(context)
    val config = SharedConfig(context, storage)

    val componentName = ComponentName(context, SharedStorageProvider::class.java.name)
    val pm = context.packageManager

    if (config.enabled) {
      configRef = AtomicReference(config)
      config.addListener(this)

      // DONT_KILL_APP changes the component state without stopping the running process. The enable
      // branch writes only when the state is explicitly disabled, so a default state is left as it
      // is.
      if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
        pm.setComponentEnabledSetting(
          componentName,
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
          PackageManager.DONT_KILL_APP,
        )
      }
    } else {
      pm.setComponentEnabledSetting(
        componentName,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP,
      )
    }

    AppStartMetrics.onContentProviderPostCreate(this)
    return true
  }

  override fun onConfigUpdate() {
    // Removing the listener from the old config before registering on the new one keeps exactly
    // one registration, so one update is not delivered twice.
    val oldConfig = configRef.get()
    oldConfig.removeListener(this)

    val context = context!!
    val config = SharedConfig(context, storage)
    config.addListener(this)
    configRef.set(config)
  }

  override fun call(
    method: String,
    storageId: String?,
    extras: Bundle?,
  ): Bundle? {
    // The lazy delegates read the config, the context and the app list only when a branch first
    // uses them, so branches that return early skip the app lookup.
    val currentConfig by lazy {
      configRef.get()
    }
    val currentContext by lazy {
      context!!
    }
    // find all shared storage apps
    val sharedStorageApps by lazy {
      AppProviderUtils.findSharedStorageApps(currentContext, currentConfig.appIds)
    }

    when (method) {
      "introduceMyself" -> {
        if (!storage.isInitialized) {
          return null
        }
        // config is JSON text and data is a JSON array of key and value objects, the same shape
        // configAndData returns. Each entry is written directly, and for a duplicate key the later
        // entry wins.
        val config = extras!!.getString("config")
        val data = extras.getString("data")
        currentConfig.updateFromJson(config!!)
        currentConfig.storageId
        val dataArray = JSONArray(data)
        for (i in 0 until dataArray.length()) {
          val obj = dataArray.getJSONObject(i)
          val key = obj.getString("key")
          val value = obj.getString("value")
          storage.putValue(key, value)
        }
      }

      "configAndData" -> {
        if (!storage.isInitialized) {
          return null
        }
        val response = Bundle()
        val configJson = storage.getConfig()
        response.putString("config", configJson)

        val dataArray = JSONArray()
        // Every data preference is read as a String; two stored entries produce a two-element
        // array of key and value objects.
        val allData = storage.dataPrefs.all as Map<String, String>
        for ((key, value) in allData) {
          val keyValueObj =
            JSONObject().apply {
              put("key", key)
              put("value", value)
            }
          dataArray.put(keyValueObj)
        }
        response.putString("data", dataArray.toString())
        return response
      }

      "updateConfig" -> {
        if (!storage.isInitialized) {
          return null
        }
        val json = extras!!.getString("config")!!
        currentConfig.updateFromJson(json)
      }

      "set" -> {
        if (!storage.isInitialized) {
          return null
        }
        val syncCoordinator = SyncCoordinator(currentContext, storage, currentConfig)
        syncCoordinator.setValue(
          storageId!!,
          extras!!.getString("key")!!,
          extras.getString("value")!!,
          sharedStorageApps,
          false,
        )
      }

      "remove" -> {
        // the related apps are resolved before the storage check
        val relatedApps = sharedStorageApps
        if (!storage.isInitialized) {
          return null
        }
        val syncCoordinator = SyncCoordinator(currentContext, storage, currentConfig)
        // Unlike set, the value passed on is null.
        syncCoordinator.setValue(
          storageId!!,
          extras!!.getString("key")!!,
          null,
          relatedApps,
          false,
        )
      }

      "force_update_related_apps" -> {
        if (!storage.isInitialized) {
          return null
        }
        val syncCoordinator = SyncCoordinator(currentContext, storage, currentConfig)
        // Same call as set, except that the final flag is true.
        syncCoordinator.setValue(
          storageId!!,
          extras!!.getString("key")!!,
          extras.getString("value")!!,
          sharedStorageApps,
          true,
        )
      }

      else -> throw IllegalArgumentException("Unknown method $method")
    }
    return null
  }

  // Disabled methods
  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?,
  ): Cursor? = throw Exception("Method 'query' is not implemented by design")

  override fun insert(
    uri: Uri,
    values: ContentValues?,
  ): Uri? = throw Exception("Method 'insert' is not implemented by design")

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<out String>?,
  ): Int = throw Exception("Method 'update' is not implemented by design")

  override fun delete(
    uri: Uri,
    selection: String?,
    selectionArgs: Array<out String>?,
  ): Int = throw Exception("Method 'delete' is not implemented by design")

  override fun getType(uri: Uri): String? = null

  object ProviderUri {
    fun buildUri(androidId: String): Uri = Uri.parse("content://$androidId.sharedstorage.provider")
  }
}
