/*
 * Builds a white, vertical, clickable screen that shows, from top to bottom, a close icon, an
 * artwork image, a bold title, a message and a green action button. The init block adds the
 * children once, in that order. Callers then fill in the content through the setters. The close
 * icon and action button are public so the host can attach its own click handlers. toggleBack
 * shows or hides the close icon.
 */
package wix.com.mediamanager.commons.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import wix.com.mediamanager.R
import wix.com.mediamanager.commons.extensions.imageResource
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.setBottomPadding
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.extensions.setTopPadding
import wix.com.mediamanager.react_module.WixStrings

@SuppressLint("ViewConstructor")
class MediaManagerStateInfoView(context: Context) : LinearLayout(context) {

    // views
    private val artworkImgView = ImageView(context)
    /**
     * Public so the host can set its own click listener; only its visibility is managed here,
     * through toggleBack.
     */
    val closeImgView = ImageView(context).apply { imageResource = R.drawable.ic_close_black }
    private val titleTextView = WixTextView(context).apply {
        isBold = true
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
    }
    private val msgTestView = WixTextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }
    /**
     * The label is read from WixStrings once, when the view is built, so a later change to that
     * string is not picked up by an existing instance.
     */
    val actionButton = WixExtendedFab(context).apply{
        text = WixStrings.get("OpenSettingsButtonStringId")
        textColor = Color.WHITE
        icon = null
        minHeight = dip(50)
        setBottomPadding(dip(8))
        setTopPadding(dip(8))
        setDominantColor(Color.parseColor("#32b76c"))
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }




    /**
     * In a vertical LinearLayout the order of addView calls is the order on screen, so reordering
     * these calls moves the views.
     */
    init {
        initSelf()
        addCloseImageView()
        addArtWork()
        addTitleView()
        addMessageView()
        addOpenSettingsView()
    }

    fun setArtwordDrawable(drawable: Drawable){
        artworkImgView.setImageDrawable(drawable)
    }

    fun setTitle(title: String){
        titleTextView.text = title
    }

    fun setMessage(message: String){
        msgTestView.text = message
    }
    /**
     * GONE rather than INVISIBLE, so the icon's 32-unit box and its margins stop taking space and
     * the artwork shifts up.
     */
    fun toggleBack(show: Boolean){
        if (show)
            closeImgView.visibility = VISIBLE
        else
            closeImgView.visibility = GONE
    }

    /**
     * This and setArtwordDrawable write to the same ImageView, so whichever is called last decides
     * the image.
     */
    fun setArtworkResourceId( resId: Int){
        artworkImgView.imageResource = resId
    }

    private fun addOpenSettingsView() {
        addView(actionButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
            setMargin(dip(16))
        })
    }

    private fun addMessageView() {
        addView(msgTestView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
            setMargin(dip(16))
        })
    }

    private fun addTitleView() {
        addView(titleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
            setMargin(dip(16))
        })
    }

    private fun addArtWork() {
        // Full width at a fixed height; the large top margin leaves space below the close icon
        // before the artwork.
        addView(artworkImgView, LayoutParams(LayoutParams.MATCH_PARENT, dip(160)).apply{
            this.gravity = Gravity.CENTER_HORIZONTAL
            topMargin = dip(130)
        })
    }


    private fun initSelf() {
        // Being clickable makes this view consume taps, so they do not reach views drawn
        // underneath it.
        isClickable = true
        orientation = VERTICAL
        backgroundColor = Color.WHITE
    }

    private fun addCloseImageView() {
        addView(closeImgView, LayoutParams(dip(32), dip(32)).apply {
            // A vertical LinearLayout uses only the horizontal part of a child's gravity, so LEFT
            // places the icon at the left edge and TOP has no effect.
            this.gravity = Gravity.TOP or Gravity.LEFT
            setMargin(dip(16))
        })
    }

}
