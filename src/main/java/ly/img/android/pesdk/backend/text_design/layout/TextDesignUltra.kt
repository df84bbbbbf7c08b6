package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.model.background.BackgroundRenderer

/**
 * This design extended [TextDesignEqualWidth] without drawing a background.
 */
class TextDesignUltra : TextDesignEqualWidth {
  //region Init

  /**
   * simple constructor which set the given configuration to this object.
   */
  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String> = ultraFonts) : super(identifier, fonts)

  /**
   * Returning null means no background is drawn, while the upper casing and font handling of the
   * parent still apply.
   */
  override fun createBackground(): BackgroundRenderer? {
    return null
  }
  //endregion

  companion object {
    val ultraFonts = listOf("imgly_font_ultra")

    /**
     * CREATOR
     */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignUltra> = object : Parcelable.Creator<TextDesignUltra> {
      // A design restored from a parcel has its frame set to zero on every side, which overrides
      // the 0.1 insets set by the parent constructor.
      override fun createFromParcel(source: Parcel): TextDesignUltra = TextDesignUltra(source).also {
        it.frame.set(0f, 0f, 0f, 0f)
      }

      override fun newArray(size: Int): Array<TextDesignUltra?> = arrayOfNulls(size)
    }
  }

}
