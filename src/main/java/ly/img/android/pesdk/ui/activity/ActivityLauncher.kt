/*
 * Builds an intent for a given activity class and starts it for a result once permissions are
 * checked. If they are held it starts at once. Otherwise a PermissionRequestTask runs on the main
 * thread with a DelegatingPermissionCallback, which starts the activity after a denial.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import ly.img.android.pesdk.ui.utils.PermissionRequestTask
import ly.img.android.pesdk.ui.utils.PermissionUtils
import ly.img.android.pesdk.utils.ThreadUtils

class ActivityLauncher(activity: Activity, activityClazz: Class<out Activity>) : SettingsListIntent() {

  init {
    intent = Intent(activity, activityClazz)
  }

  fun launchForResult(context: Activity, requestCode: Int) {

    val permissionDelegator = ActivityIntentBase.PermissionDelegator(context)

    // The array is empty, and the list round trip leaves it unchanged.
    val requiredPermissions = emptyArray<String>()
    val requiredPermissionsList = requiredPermissions
        .toMutableList()
        .toTypedArray()

    if (PermissionUtils.hasPermissions(context, requiredPermissionsList)) {
      context.startActivityForResult(intent, requestCode)
    } else {
      val requoest = DelegatingPermissionCallback(permissionDelegator, this, requestCode)
      ThreadUtils.runOnMainThread(PermissionRequestTask(permissionDelegator, requiredPermissionsList, requoest))
    }

  }
}
