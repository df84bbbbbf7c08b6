/*
 * Draws a full-size gradient with white action controls over a media preview: back at top left,
 * share and download at top right, and a Next text button that stays hidden until selection mode.
 * init adds the children in order, so the gradient is drawn first and the icons sit above it. The
 * fade methods animate the whole view's alpha over 350 ms, and triggerOverlay toggles between the
 * two. Back, share and download are public so callers can attach their own listeners, while Next
 * takes its listener through setNextClickListener.
 */
package wix.com.mediamanager.wixmedia.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import wix.com.mediamanager.R
import wix.com.mediamanager.commons.extensions.backgroundResource
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds

class WixMediaPreviewOverlayActionsView(context: Context) : FrameLayout(context) {
    private val overlayView = View(context).apply { backgroundResource = R.drawable.gradient_overlay }
    /**
     * Despite the name, this holds pixels, converted once by dip and reused for each icon's size
     * and for the download icon's offset.
     */
    private val actionIconSizeDp = dip(ACTION_ICON_SIZE_DP)
    private val nextView: WixTextView = WixTextView(context).apply {
        setBold(true)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
        setOneLine(true)
        textColor = Color.WHITE
        text = WixStrings.get("NextNavButtonStringId")
        visibility = GONE
    }
    val backView = ImageView(context).apply {
        setImageDrawable(WixImages.get("BackImageId"))
        tag = WixTestIds.get("NavigationBackButtonTestId")
        imageTintList = ColorStateList.valueOf(Color.WHITE)
    }
    val shareView =  ImageView(context).apply {
        setImageDrawable(WixImages.get("ShareImageId"))
        tag = WixTestIds.get("MediaPreviewShareTestId")
        imageTintList = ColorStateList.valueOf(Color.WHITE)
    }
    val downloadView =  ImageView(context).apply {
        setImageDrawable(WixImages.get("SaveImageId"))
        tag = WixTestIds.get("MediaPreviewDownloadTestId")
        imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    init {
        addOverlayView()
        addBackView()
        addShareView()
        addDownloadView()
        addNextView()
    }

    private fun addNextView() {
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, actionIconSizeDp).apply {
            gravity = Gravity.RIGHT or Gravity.TOP
            // Next uses the same top-right slot as share, so in selection mode it takes the place
            // of the hidden share icon.
            rightMargin = dip(ICONS_SCREEN_HORIZONTAL_MARGIN_DP)
            topMargin = dip(ICONS_TOP_MARGIN_DP)
        }
        addView(nextView, lp)
    }

    private fun addDownloadView() {
        val lp = LayoutParams(actionIconSizeDp, actionIconSizeDp).apply {
            gravity = Gravity.RIGHT or Gravity.TOP
            // The offset is two icon widths plus the edge margin, leaving a gap one icon wide
            // after share. At density 2, icons are 48px and the margin is 32px: share covers 32 to
            // 80px from the right edge, and download covers 128 to 176px.
            rightMargin = actionIconSizeDp*2 + dip(ICONS_SCREEN_HORIZONTAL_MARGIN_DP)
            topMargin = dip(ICONS_TOP_MARGIN_DP)
        }
        addView(downloadView, lp)
    }

    private fun addShareView() {
        val shareLayoutParam = LayoutParams(actionIconSizeDp, actionIconSizeDp).apply {
            gravity = Gravity.RIGHT or Gravity.TOP
            rightMargin = dip(ICONS_SCREEN_HORIZONTAL_MARGIN_DP)
            topMargin = dip(ICONS_TOP_MARGIN_DP)
        }
        addView(shareView, shareLayoutParam)
    }

    private fun addBackView() {
        val backLayoutParam = LayoutParams(actionIconSizeDp, actionIconSizeDp).apply {
            gravity = Gravity.LEFT or Gravity.TOP
            topMargin = dip(ICONS_TOP_MARGIN_DP)
            // Back uses half the horizontal edge margin, 8dp, so it sits closer to the left edge
            // than the right-hand icons do to theirs.
            leftMargin = dip(ICONS_SCREEN_HORIZONTAL_MARGIN_DP/2)
        }
        addView(backView, backLayoutParam)
    }

    private fun addOverlayView() {
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun hideOverlay() {
        clearAnimation()
        // No animation starts if the view is already fully transparent.
        if (alpha != 0F) {
            animate().alpha(0F).setDuration(350).start()
        }
    }

    fun showOverlay() {
        clearAnimation()
        // No animation starts if the view is already fully opaque.
        if (alpha != 1F) {
            animate().alpha(1F).setDuration(350).start()
        }
    }

    fun triggerOverlay() {
        // Only an alpha of exactly 0 shows the overlay. Any other value hides it, including a
        // half-finished fade such as 0.5.
        when(alpha) {
            0F -> showOverlay()
            else -> hideOverlay()
        }
    }

    fun setNextClickListener(wixOnClickListener: () -> Unit) {
        nextView.setSafeClickListener(wixOnClickListener)
    }

    fun setSelectionMode(isSelectionMode : Boolean) {
        // In selection mode share and download are removed from the layout and Next is shown in
        // their place.
        if(isSelectionMode){
            shareView.visibility = GONE
            downloadView.visibility = GONE
            nextView.visibility = VISIBLE
        }
    }

    companion object{
        const val ICONS_SCREEN_HORIZONTAL_MARGIN_DP = 16
        const val ACTION_ICON_SIZE_DP = 24
        const val ICONS_TOP_MARGIN_DP = 8
    }
}
