/*
 * Confirm-click handler that reports true to the popup's callback, if one is set, then removes the
 * popup from its parent group and clears that reference.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.View

class ConfirmPopupConfirmListener(val popupView: ConfirmPopupView) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (popupView.confirmCallback != null) {
      popupView.confirmCallback!!.callback.invoke(true)
    }

    if (popupView.parentGroup != null) {
      popupView.parentGroup!!.removeView(popupView)

      popupView.parentGroup = null
    }
  }
}
