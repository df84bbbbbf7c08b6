/*
 * Holds the styling that text design rows read when they lay out and draw: font, tint colour, text
 * colour, alignment and line spacing. Equality and hashing cover all five mutable fields, so an
 * instance must not be changed while it is used as a hash key. The shared DEFAULT is built with an
 * empty font asset and mask 30.
 */
package ly.img.android.pesdk.backend.text_design.model.config

import android.graphics.Color
import android.graphics.Paint

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.model.config.FontAsset

class TextDesignAttributes(var font: FontAsset, defaultMask: Int) {
    var tintColor: Int = Color.WHITE
    var textColor: Int = Color.WHITE
    var alignment: Paint.Align = Paint.Align.CENTER
    var lineSpacing = 1.0f

    /**
     * Only the LEFT case is applied here, and any mask without that bit keeps CENTER. For example,
     * mask 30 gives 30 and 8 = 8, which is non-zero, so DEFAULT is left aligned.
     */
    init {
        // bit 8 of the mask selects left alignment
        if ((defaultMask and 8) != 0) {
            alignment = Paint.Align.LEFT
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextDesignAttributes) return false

        if (font != other.font) return false
        if (tintColor != other.tintColor) return false
        if (textColor != other.textColor) return false
        if (alignment != other.alignment) return false
        // Float.compareTo treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Float.hashCode used below.
        if (lineSpacing.compareTo(other.lineSpacing) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = font.hashCode()
        result = 31 * result + tintColor
        result = 31 * result + textColor
        result = 31 * result + alignment.hashCode()
        result = 31 * result + lineSpacing.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextDesignAttributes(font=$font, tintColor=$tintColor, textColor=$textColor, alignment=$alignment, lineSpacing=$lineSpacing)"
    }


    /**
     * There is a single mutable instance, so a change to one of its var fields is seen by every
     * holder, including every ImageRow.
     */
    companion object {
        @JvmField
        val DEFAULT = TextDesignAttributes(FontAsset("", ""), 30)
    }
}
