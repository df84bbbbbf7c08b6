/*
 * Keeps the text tool's current choices in nullable fields that stay empty until they are first
 * read or set. Each getter fills its field from UiConfigText on the first read and returns the
 * stored value from then on. After a value has been read once, later changes to the config no
 * longer reach it.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The text tool's current choices, taken by the next text it adds: font, text and background colour
 * and alignment. Until a panel sets one, each comes from [UiConfigText] (the first font of its list,
 * its default colours, centred).
 */
open class UiStateText : ImglyState() {
  lateinit var config: UiConfigText
  private var fontId: String? = null
  private var textColor: Int? = null
  private var backgroundColor: Int? = null

  var alignment: Paint.Align = Paint.Align.CENTER

  public override fun onAttached() {
    // config is bound only here, and it is lateinit. Any getter called before the state is
    // attached therefore throws.
    config = getState(UiConfigText::class.java)
  }

  fun getFontId(): String {
    if (fontId == null) {
      // Example: with font ids "a" and "b" and no choice made, the getter returns "a" and stores
      // it. An empty font list throws instead.
      if (config.fontList.size > 0) {
        fontId = config.fontList[0].id
      } else {
        throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item")
      }
    }
    return fontId!!
  }

  fun setFontId(id: String) {
    fontId = id
  }

  /**
   * The default colour is copied into textColor on the first read, so it stays fixed until
   * setTextColor is called.
   */
  fun getTextColor(): Int = textColor ?: config.defaultTextColor.also { textColor = it }

  fun setTextColor(color: Int) {
    textColor = color
  }

  fun getBackgroundColor(): Int = backgroundColor ?: config.getDefaultTextBackgroundColor().also { backgroundColor = it }

  fun setBackgroundColor(color: Int) {
    backgroundColor = color
  }
}
