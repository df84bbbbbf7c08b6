/*
 * Holds the text design id and text colour used for new text-design layers, falling back to
 * defaults from UiConfigTextDesign. onAttached must run before either getter, since both read
 * config. Each getter fills its cached value once, either from the configured default or from the
 * config's list, and writes a value taken from the list back as the new default.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.NoColorItem

open class UiStateTextDesign : ImglyState() {
  lateinit var config: UiConfigTextDesign
  private var textDesignId: String? = null
  private var textColor: Int? = null

  public override fun onAttached() {
    config = getState(UiConfigTextDesign::class.java)
  }

  fun getTextDesignId(): String {
    // Once a value is set, by a setter or an earlier call, it is returned without reading config
    // again.
    if (textDesignId == null) {
      val c = config
      var id = c.defaultLayoutIdValue.value as String?

      if (id == null) {
        if (c.getTextDesignList().size > 0) {
          id = c.getTextDesignList()[0].id
          c.defaultLayoutIdValue.set(id)
        } else {
          // With nothing cached, this throws on every call for as long as the list stays empty.
          throw RuntimeException(
              "The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
        }
      }
      textDesignId = id
    }

    return textDesignId!!
  }

  fun getTextColor(): Int {
    if (textColor == null) {
      val c = config
      var id = c.defaultTextColorValue.value as Int?

      if (id == null) {
        if (c.getColorListValue().size > 0) {
          var firstColor: ColorItem2? = null
          // Stops at the first real color, otherwise the last item is used
          for (color in c.getColorListValue()) {
            // Every list entry is cast to ColorItem2, so an item of any other type throws
            // ClassCastException.
            firstColor = color as ColorItem2
            if (color !is NoColorItem) break
          }
          id = firstColor!!.colorConfig.color
          c.defaultTextColorValue.set(id)
        } else {
          throw RuntimeException(
              "The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
        }
      }
      textColor = id
    }

    return textColor!!
  }

  fun setTextDesignId(id: String) {
    textDesignId = id
  }

  /** The colour the next new text-design layer starts with (the colour panel sets it). */
  fun setTextColor(color: Int) {
    textColor = color
  }

}
