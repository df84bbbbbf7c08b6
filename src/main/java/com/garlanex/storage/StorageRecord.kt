package com.garlanex.storage

/**
 * Represents a single storage entry.
 *
 * @property storageId The ID of the storage that holds this value.
 * @property key       The storage key.
 * @property value     The stored string value.
 */
internal class StorageRecord(
    val storageId: String,
    val key: String,
    val value: String,
)
