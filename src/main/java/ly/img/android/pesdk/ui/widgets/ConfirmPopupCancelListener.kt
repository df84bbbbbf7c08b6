/*
 * Cancel-click handler that reports false to the popup's callback, if one is set, then removes the
 * popup from its parent group and clears that reference.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.View

class ConfirmPopupCancelListener(val popupView: ConfirmPopupView) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (popupView.confirmCallback != null) {
      popupView.confirmCallback!!.callback.invoke(false)
    }

    if (popupView.parentGroup != null) {
      popupView.parentGroup!!.removeView(popupView)

      // Clearing the reference makes a repeat click skip the removal, but the callback still fires
      // again.
      popupView.parentGroup = null
    }
  }
}
