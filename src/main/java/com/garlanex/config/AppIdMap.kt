/*
 * Builds a two-way lookup between shared storage ids and Android application ids from the config's
 * app_ids array, parsing every entry once in the constructor. Both maps keep JSON order, and a
 * repeated id on either side keeps its last pairing.
 */
package com.garlanex.config

import org.json.JSONArray

class AppIdMap(jsonArray: JSONArray) {
    private val _storageToAppId = LinkedHashMap<String, String>()
    private val _appToStorageId = LinkedHashMap<String, String>()

    init {
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            with(jsonObject) {
                val storageId = getString("shared_storage_id")
                val androidId = getString("application_id")

                _storageToAppId[storageId] = androidId
                _appToStorageId[androidId] = storageId
            }
        }
    }

    /**
     * Package name (application id) to storage id, for every app of the config.
     */
    val androidIds: Map<String, String>
        get() = _appToStorageId

    fun toAppIds(sharedStorageIds: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()
        for (storageId in sharedStorageIds) {
            // Unlike getAppId, an unknown storage id here throws NullPointerException rather than
            // IllegalArgumentException; the output order follows the input list.
            result.add(_storageToAppId[storageId]!!)
        }

        return result
    }

    fun getAppId(storageId: String): String {
        return _storageToAppId[storageId] ?: throw IllegalArgumentException("Unknown storageId '$storageId'")
    }

    fun getStorageId(androidId: String): String {
        return _appToStorageId[androidId] ?: throw IllegalArgumentException("Unknown androidId '$androidId'")
    }
}
