/*
 * Writes one key's value into a storage and spreads it recursively to the storages the configured
 * rules link it to. setValue adds the local storage to the candidates and builds a RuleFilter.
 * propagateChange then writes each storage and emits events for the local one only when the change
 * began elsewhere.
 */
package com.garlanex.storage

import android.content.Context
import com.garlanex.config.RuleFilter
import com.garlanex.config.SharedConfig
import com.garlanex.emitter.StorageEventEmitter

/**
 * Propagates storage updates between storages according to the configured
 * rules and emits value-change events for the local storage.
 */
internal class SyncCoordinator(
    context: Context,
    val storage: PreferencesStorage,
    val config: SharedConfig
) {
    val emitter = StorageEventEmitter(context)
    val localStorageId = config.storageId

    @Suppress("LongParameterList")
    fun propagateChange(
        storageId: String,
        allowSet: Boolean,
        storageIds: List<String>,
        ruleFilter: RuleFilter,
        key: String,
        value: String?,
        emitExternalOnly: Boolean,
        hardChange: Boolean,
        first: Boolean
    ) {
        // Dropping its own id before passing the list down means one chain visits each storage at
        // most once, so the recursion ends.
        val nextStorageIds = storageIds.toMutableList().apply { remove(storageId) }

        // A hard change skips the starting storage's own read and write.
        if (!(hardChange && first)) {
            val currentValue = storage.getValue(storageId, key)
            if (currentValue == value) return
            // Without a hard link an existing value is never overwritten, and the spread stops
            // here as well.
            if (currentValue != null && !allowSet) return

            if (value == null) {
                storage.dataPrefs.edit().remove(PreferencesStorage.buildKey(storageId, key)).apply()
            } else {
                storage.putValue(storageId, key, value)
            }
        }

        if (emitExternalOnly && storageId == localStorageId) {
            if (value == null) {
                emitter.notifyRemoved(key)
            } else {
                emitter.notifySet(key, value)
            }
        }

        for (nextStorageId in nextStorageIds) {
            ruleFilter.relevantRules
                .firstNotNullOfOrNull { rule -> ruleFilter.findRelation(rule, key, storageId, nextStorageId) }
                ?.let { relation ->
                    propagateChange(
                        nextStorageId,
                        hardChange || relation.isHard,
                        nextStorageIds,
                        ruleFilter,
                        key,
                        value,
                        emitExternalOnly,
                        hardChange,
                        false
                    )
                }
        }
    }

    fun setValue(storageId: String, key: String, value: String?, allStorageIds: ArrayList<String>, hardChange: Boolean) {
        // For example, a change from B with others [A] and local L gives the list [A, L]. A soft
        // B-to-L rule writes L only if it is empty, and then notifySet fires.
        val storageIds = allStorageIds.toMutableList().apply { add(localStorageId) }
        val rules = config.rules!!
        propagateChange(storageId, true, storageIds, RuleFilter(rules.rules, storageIds, rules.noImplicationKeys), key, value, storageId != localStorageId, hardChange, true)
    }

}
