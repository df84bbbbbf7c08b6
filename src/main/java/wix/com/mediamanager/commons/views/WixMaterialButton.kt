/*
 * MaterialButton whose typeface switches between FontManager's bold and bodySmall fonts, following
 * isBold. The starting value comes from the wixMtBtnBoldFont XML attribute and defaults to false.
 */
package wix.com.mediamanager.commons.views

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

import wix.com.mediamanager.R
import wix.com.mediamanager.commons.FontManager

open class WixMaterialButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MaterialButton(context, attrs, defStyle) {

    /**
     * A false value also assigns bodySmall, so a button without the attribute still gets that
     * font. The comparisons skip assigning a typeface that is already set.
     */
    protected var isBold = false
        set(bold) {
            field = bold
            if (bold) {
                if (typeface != FontManager.bold) {
                    typeface = FontManager.bold
                }
            } else {
                if (typeface != FontManager.bodySmall) {
                    typeface = FontManager.bodySmall
                }
            }
        }

    init {

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.WixMaterialButton, 0, 0)
        try {
            val boldEnabled = attributes.getBoolean(R.styleable.WixMaterialButton_wixMtBtnBoldFont, false)
            this.isBold = boldEnabled
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            attributes.recycle()
        }
    }
}
