/*
 * An error dialog overlay that inflates its layout, attaches itself to a root view and fades in
 * over 300 ms. The agree button and the background share one dismiss listener. showError does
 * nothing while parentGroup is set, so an attached popup keeps its current texts.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrolio.android.R
import ly.img.android.pesdk.ui.activity.EditorActivity

class ErrorPopupView(context: EditorActivity) : RelativeLayout(context, null, 0) {
    var parentGroup: ViewGroup? = null
    init {
        val agreeListener = ErrorPopupDismissListener(this)
        val popupView = View.inflate(context, R.layout.imgly_popup_error_dialog, this)
        // The non-null assertions require both ids in the inflated layout.
        popupView.findViewById<View>(R.id.agreeButton)!!.setOnClickListener(agreeListener)
        popupView.findViewById<View>(R.id.notificationBackground)!!.setOnClickListener(agreeListener)
    }
    companion object {
        const val ERROR_FLAG = 0
    }

    var errorCallback: ErrorCallbackHolder? = null


    fun showError(rootView: View, title: String, content: String) {
        val canShowError: Boolean
        canShowError = parentGroup == null
        if (canShowError) {
            // rootView must be a ViewGroup, or the cast throws ClassCastException.
            val group = rootView as ViewGroup
            // The texts are set only when the popup is being attached.
            this.findViewById<TextView>(R.id.titleText)?.text = title
            this.findViewById<TextView>(R.id.contentText)?.text = content

            this.id = R.id.confirmDialogId
            group.addView(this)
            parentGroup = group
            this.alpha = 0f
            val anim = AnimatorSet()
            anim.playTogether(ObjectAnimator.ofFloat(this, "alpha", this.alpha,  1f))
            anim.duration = 300
            anim.start()
        }
    }
}
