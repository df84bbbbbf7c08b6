/*
 * A confirm dialog overlay that inflates its layout into itself, fills in any texts it is given
 * and attaches itself to a root view with a 300 ms fade-in. The agree button uses its own confirm
 * listener, while the disagree button and background taps share clickHandler. parentGroup records
 * whether the popup is attached, and showDialog adds the view only while parentGroup is null.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrolio.android.R

open class ConfirmPopupView(context: Context?) : RelativeLayout(context) {
    /**
     * Shared by the disagree button and the background.
     */
    val clickHandler = ConfirmPopupCancelListener(this)
    var parentGroup:ViewGroup? = null
    init {
        val agreeListener = ConfirmPopupConfirmListener(this)
        val popupView = View.inflate(context, R.layout.imgly_popup_confirm_dialog, this)
        popupView.findViewById<View>(R.id.agreeButton)?.setOnClickListener(agreeListener)
        popupView.findViewById<View>(R.id.disagreeButton)?.setOnClickListener(clickHandler)
        popupView.findViewById<View>(R.id.notificationBackground)?.setOnClickListener(clickHandler)
    }
    companion object {
        const val CONFIRM_FLAG = 0
    }

    var confirmCallback: ConfirmCallbackHolder? = null


    /**
     * The lambda is wrapped in a holder and stored in confirmCallback.
     */
    fun setConfirmListener(listener: (Boolean)->Unit) {
        this.confirmCallback = ConfirmCallbackHolder(listener)
    }

    fun showDialog(rootView: View, title: String?, text: String?, confirm: String?, delete: String?) {
        val canShowError: Boolean
        // A null argument keeps the text already in the layout.
        title?.let { this.findViewById<TextView>(R.id.titleText)?.text = it }
        text?.let { this.findViewById<TextView>(R.id.contentText)?.text = it }
        confirm?.let { this.findViewById<TextView>(R.id.agreeButton)?.text = it }
        delete?.let { this.findViewById<TextView>(R.id.disagreeButton)?.text = it }
        // Once the popup is attached, later calls only update the texts and do not add the view
        // again.
        canShowError = parentGroup == null
        if (canShowError){
            // rootView must be a ViewGroup, or the cast throws ClassCastException.
            val group = rootView as ViewGroup
            this.id = R.id.confirmCancelDialogId
            group.addView(this)
            parentGroup = group

            // The popup starts fully transparent and fades to opaque over 300 ms.
            this.alpha = 0f
            val anim = AnimatorSet()
            anim.playTogether(ObjectAnimator.ofFloat(this, "alpha", this.alpha,  1f))
            anim.duration = 300
            anim.start()
        }
    }
}
