/*
 * Pushes a storage change to each related app by calling the named method on that app's
 * sharedstorage ContentProvider, with this app's storage id as the argument. One try wraps the
 * whole loop, so the first exception silently skips every remaining id.
 */
package com.garlanex.ipc

import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext

class CrossAppNotifier(
  private val context: ReactApplicationContext,
  private val myStorageId: String,
 ) {
  /**
   * Notifies other SharedStorage-enabled apps about storage changes by calling their
   * ContentProvider directly, using the content://<id>.sharedstorage.provider URI.
   */
  fun notifyRelatedStorages(
    extras: Bundle?,
    method: String,
    relatedIds: ArrayList<String>,
  ) {
    try {
      for (id in relatedIds) {
        context.contentResolver.call(
          SharedStorageProvider.ProviderUri.buildUri(id),
          method,
          myStorageId,
          extras,
        )
      }
    } catch (e: Exception) {
      // Best-effort, other apps might be absent or busy
    }
  }
}
