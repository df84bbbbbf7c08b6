/*
 * Dismiss-click handler that passes true to the popup's error callback, if one is set, and
 * detaches the popup from its parent group.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.View

class ErrorPopupDismissListener (val popupView: ErrorPopupView) : View.OnClickListener{
  override fun onClick(v: View?) {
    if (popupView.errorCallback != null) {
      popupView.errorCallback!!.callback.invoke(true)
    }

    if (this.popupView.parentGroup != null) {
      this.popupView.parentGroup!!.removeView(popupView)
    }
    // The reference is cleared in every case, even when there was no parent.
    popupView.parentGroup = null
  }
}
