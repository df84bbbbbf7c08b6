/*
 * Builds an empty-state message as a vertical LinearLayout holding two full-width, centered lines
 * of text. The bold 20sp title sits above a 16sp sans-serif subtitle. Both texts are looked up by
 * key from WixStrings when the view is created, so they do not change afterwards.
 */
package wix.com.mediamanager.wixmedia.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.react_module.WixStrings

class EmptyWixMediaView(context: Context) : LinearLayout(context) {

    private val titleTv = WixTextView(context).apply {
        setBold(true)
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        textColor = Color.parseColor("#20303c")
        text = WixStrings.get("NoWixMediaTitleStringId")
    }

    private val subTitleTv = WixTextView(context).apply {
        setBold(false)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        typeface = Typeface.SANS_SERIF
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        textColor = Color.parseColor("#20303c")
        text = WixStrings.get("NoWixMediaSubTitleStringId")
    }

    init {
        orientation = VERTICAL
        addView(titleTv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The subtitle's top margin is given in dp and converted to pixels by dip, so the gap
        // below the title scales with screen density.
        addView(subTitleTv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dip(MARGIN_TOP_SUBTITLE_DP) })
    }

    companion object {
        private const val MARGIN_TOP_SUBTITLE_DP = 12
    }
}
