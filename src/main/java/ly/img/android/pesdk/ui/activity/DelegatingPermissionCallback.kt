/*
 * Forwards permission results to the delegator's callback, if any. On denial it also starts the
 * launcher's intent from the delegator's activity with the stored request code.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.ui.utils.PermissionUtils

class DelegatingPermissionCallback(val delegator: ActivityIntentBase.PermissionDelegator, val launcher: ActivityLauncher, val requestCode: Int) : PermissionUtils.PermissionCallback {

  override fun onPermissionsGranted() {
    delegator.callback?.onPermissionsGranted()
  }

  override fun onPermissionsDenied() {
    delegator.callback?.onPermissionsDenied()

    delegator.activity!!.startActivityForResult(launcher.intent, requestCode)
  }
}
