/*
 * Asks the activity for whichever of the given permissions it lacks, or reports success at once
 * when none are missing. Runs as a ThreadUtils task. The callback is stored in
 * PermissionUtils.pendingRequests under a request code no pending entry uses, and that same code
 * goes to requestPermissions.
 */
package ly.img.android.pesdk.ui.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ActivityIntentBase
import ly.img.android.pesdk.utils.ThreadUtils

class PermissionRequestTask(
    private val activityHolder: ActivityIntentBase.PermissionDelegator,
    private val permissions: Array<String>,
    private val callback: PermissionUtils.PermissionCallback) : ThreadUtils.ThreadTask() {
  override fun run() { // Build permission array to request
    // A set, so a permission named twice is requested once.
    val permissionsToRequest = HashSet<String>()
    // Throws if the delegator holds no activity.
    val activity = activityHolder.activity!!
    for (permission in permissions) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        permissionsToRequest.add(permission)
      }
    }

    // If every permission is already granted, the callback gets onPermissionsGranted at once.
    if (permissionsToRequest.size > 0) {
      var reqCode = 42167
      val pendingRequests = PermissionUtils.pendingRequests
      // Random codes fall between 0 and Int.MAX_VALUE, and drawing repeats until an unused one
      // turns up.
      while (pendingRequests.containsKey(reqCode)) { // On a collision, try a random request code
        reqCode = Math.round(Math.random() * Int.MAX_VALUE).toInt()
      }

      pendingRequests.put(reqCode, PermissionUtils.PendingRequest(callback))
      try {
        StateHandler.findInContext(activity)
      } catch (e: StateHandler.StateHandlerNotFoundException) {
        e.printStackTrace()
      }

      activity.requestPermissions(permissionsToRequest.toTypedArray(), reqCode)
    } else {
      callback.onPermissionsGranted()
    }
  }
}
