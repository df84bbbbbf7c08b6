/*
 * Shows a progress dialog whose content is this view, inflated from a layout holding a progress
 * bar, a percent label, a secondary label and a cancel button. show and showIndeterminate close
 * any showing dialog first, then build a new dialog that cannot be cancelled by the user. It has a
 * bold custom title, and the dialog is stored in alertDialog. The same view instance is moved into
 * each new dialog, so its state carries over between shows. setProgress and setSecondaryProgress
 * update the inner views directly, and dismiss closes and forgets the dialog.
 */
package wix.com.mediamanager.wixmedia.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import wix.com.mediamanager.R
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.lines
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.extensions.setTextColorResource
import wix.com.mediamanager.commons.views.WixTextView

class WixProgressDialog(context: Context, private val dominantColor: Int, private val dominantBgColor: Int) : FrameLayout(context) {
    private var alertDialog: AlertDialog? = null
    private val progressView : ProgressBar
    private val percentTextView : TextView
    private val secondaryPercentTextView : TextView
    private val cancelButton: MaterialButton

    init {
        // The layout must be inflated into this view before the findViewById calls below, which
        // look up its children by id.
        initSelf()
        progressView = findViewById(R.id.progressBar)
        percentTextView = findViewById(R.id.progressPercentView)
        secondaryPercentTextView = findViewById(R.id.secondaryTextView)
        cancelButton = findViewById(R.id.cancelButton)

        // A maximum of 100 makes progress values percentages, matching the percent text written by
        // setProgress.
        progressView.max = 100
        progressView.progressTintList = ColorStateList.valueOf(dominantColor)
        progressView.progressBackgroundTintList = ColorStateList.valueOf(dominantBgColor)
    }

    private fun initSelf() {
        View.inflate(context, R.layout.wix_progress_layout, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun show(title: String, showCancelButton: Boolean = false) : WixProgressDialog {
        ensureDismiss()
        cancelButton.setVisible(showCancelButton)
        // The cancel button only dismisses the dialog and runs no other callback.
        cancelButton.setSafeClickListener { alertDialog?.dismiss() }

        val builder = AlertDialog.Builder(context, R.style.WixDialogTheme)
        val titleView = WixTextView(context).apply {
            setBold(true)
            text = title
            lines = 1
            val padding = dip(16)
            setPadding(padding, padding, padding, padding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            setTextColorResource(R.color.wixBlack)
        }
        builder.setCustomTitle(titleView)
        // Back presses and outside taps cannot close the dialog; only the cancel button or dismiss
        // can.
        builder.setCancelable(false)
        // This same view is reused as the content each time, so it is detached from the previous
        // dialog's layout first.
        (parent as? ViewGroup)?.removeView(this)
        builder.setView(this)
        // builder.show creates and displays the dialog, and the reference is kept so that
        // ensureDismiss and dismiss can close it later.
        alertDialog = builder.show()
        return this
    }

    private fun ensureDismiss() {
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    fun showIndeterminate(title: String): WixProgressDialog {
        ensureDismiss()
        // Indeterminate mode hides both percentage labels and tints the spinning indicator with
        // the dominant color.
        percentTextView.visibility = View.GONE
        secondaryPercentTextView.visibility = View.GONE
        progressView.isIndeterminate = true
        progressView.indeterminateTintList = ColorStateList.valueOf(dominantColor)
        progressView.progressBackgroundTintList = ColorStateList.valueOf(dominantBgColor)
        // Uses the default of no cancel button.
        show(title)
        return this
    }

    fun setProgress(progress: Int) {
        progressView.progress = progress
        // For example, 42 fills 42 of 100 on the bar and shows "42%".
        percentTextView.text = "$progress%"
    }

    fun dismiss() {
        // Does nothing if no dialog has been shown; afterwards the reference is cleared, so the
        // next show builds a fresh dialog.
        alertDialog?.dismiss()
        alertDialog?.cancel()
        alertDialog = null
    }

    fun setSecondaryProgress(text: String) {
        secondaryPercentTextView.text = text
    }
}
