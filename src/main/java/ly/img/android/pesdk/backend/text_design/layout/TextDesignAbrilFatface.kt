/*
 * Upper-cases all input text and builds every line as a MaskedRow with no mask image and no mask
 * area. For each row, createRow picks a random alignment and writes it into the attributes object
 * it was given, then hands those attributes to the new row.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This TextDesign is only for the font Abril Fatface.
 */
class TextDesignAbrilFatface : TextDesignMasked {
  //region Init

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel)

  /**
   * A design created from its identifier alone gets only the font listed in abrilFonts.
   */
  constructor(identifier: String, fonts: List<String> = abrilFonts) : super(identifier, fonts)
  //endregion

  /**
   * Writes the normalized text in upper case.
   */
  final override fun normalizeText(inputText: String): String {
    // Upper-casing runs after the superclass normalization and uses the device's default locale,
    // so the result can differ between locales.
    return super.normalizeText(inputText).uppercase(Locale.getDefault())
  }

  final override fun createRow(
      words: Words,
      lineIndex: Int,
      stretchPosition: Float,
      attributes: TextDesignAttributes
  ): TextDesignRow {
    // A new alignment is picked on every call, so rows in one layout can be aligned differently.
    val alignForLine = TextDesignRandomAlign.pickAlign()
    attributes.alignment = alignForLine
    // Row without a mask image
    return MaskedRow(
        words,
        stretchPosition,
        attributes,
        null,
        MultiRect.obtain(),
        null
    ).also {
      // Every row gets these fixed flags, whereas TextDesignRandomMasked takes them from the
      // picked mask and from a random flag.
      it.autoColor = false
      it.visible = false
    }
  }
  //endregion

  companion object {
    val abrilFonts = listOf("imgly_font_abril_fatface_regular")

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignAbrilFatface> = object : Parcelable.Creator<TextDesignAbrilFatface> {
      // Restores the design through the Parcel constructor, which passes the stored configuration
      // to TextDesignMasked.
      override fun createFromParcel(source: Parcel): TextDesignAbrilFatface = TextDesignAbrilFatface(source)
      override fun newArray(size: Int): Array<TextDesignAbrilFatface?> = arrayOfNulls(size)
    }
  }
}
