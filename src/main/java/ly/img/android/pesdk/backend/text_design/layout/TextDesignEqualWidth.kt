package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.random.ArrayRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.BackgroundRenderer
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignEqualWidthBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * This design writes the text in upper case and draws a pseudo random background behind it.
 */
open class TextDesignEqualWidth : TextDesign {

  //region Init
  var petitFormalSubstituted = false
  /**
   * The background generator joins randomPool, so its picks follow the same seed as the other
   * random choices of this design.
   */
  val pseudoRandomBackgrounds: ArrayRandom<TextDesignEqualWidthBackground> =
      ArrayRandom { TextDesignEqualWidthBackground.presets }.addToPool(randomPool)

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel) {
    // Both constructors apply the same spacing and 0.1 insets on every side, so a design restored
    // from a parcel gets the same frame as a freshly created one.
    spacing = 0.025f
    frame.setTopClamped(0.1f)
    frame.setLeftClamped(0.1f)
    frame.clampBottom(0.1f)
    frame.setRightClamped(0.1f)
  }

  constructor(identifier: String, fonts: List<String> = defaultFonts) : super(identifier, fonts) {
    spacing = 0.025f
    frame.setTopClamped(0.1f)
    frame.setLeftClamped(0.1f)
    frame.clampBottom(0.1f)
    frame.setRightClamped(0.1f)
  }

  /**
   * Petit Formal Script is used only once per layout, later picks of it are replaced by Bungee Inline.
   */
  final override fun pickFont(index: Int, words: Words): FontAsset {
    val extendedFont = super.pickFont(index, words)

    // Only the first pick of Petit Formal Script in a layout is kept; any later pick in the same
    // layout becomes Bungee Inline.
    return if (extendedFont.id == "imgly_font_petit_formal_script") {
      if (petitFormalSubstituted) {
        assetConfig.getAssetOf(FontAsset::class, "imgly_font_bungee_inline")
      } else {
        // This flag lasts until createLayout clears it, so one text gets at most one row in Petit
        // Formal Script.
        petitFormalSubstituted = true
        extendedFont
      }
    } else {
      extendedFont
    }
  }

  final override fun createLayout(text: String): TextDesignLayoutData {
    // The flag is cleared before the layout is built; without this, a second layout could never
    // use Petit Formal Script.
    petitFormalSubstituted = false
    return super.createLayout(text)
  }
  //endregion

  //region Override Functions

  override fun createBackground(): BackgroundRenderer? {
    return pseudoRandomBackgrounds.pick()
  }

  /**
   * Writes the normalized text in upper case.
   */
  final override fun normalizeText(inputText: String): String {
    // The default locale is used, so case mapping follows the device language.
    return super.normalizeText(inputText).uppercase(Locale.getDefault())
  }

  /**
   * Rows set in Petit Formal Script are written in lower case.
   */
  final override fun createRow(
      words: Words,
      lineIndex: Int,
      stretchPosition: Float,
      attributes: TextDesignAttributes
  ): TextDesignRow {
    // This check goes by the font of the row's attributes, so a row that pickFont swapped to
    // Bungee Inline stays upper case.
    val rowWords = if (attributes.font.id == "imgly_font_petit_formal_script") {
      words.copyInLowerCase()
    } else {
      words
    }

    return TextRow(rowWords, stretchPosition, attributes)
  }
  //endregion

  companion object {
    /**
     * The fonts of this design, passed to super when no list is given.
     */
    val defaultFonts = listOf(
        "imgly_font_ultra",
        "imgly_font_bungee_inline",
        "imgly_font_petit_formal_script"
    )

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignEqualWidth> = object : Parcelable.Creator<TextDesignEqualWidth> {
      override fun createFromParcel(source: Parcel): TextDesignEqualWidth = TextDesignEqualWidth(source)
      override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
    }
  }

}
