package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.NoColorItem

open class UiStateTextDesign : ImglyState() {
  lateinit var config: UiConfigTextDesign
  private var textDesignId: String? = null
  private var textColor: Int? = null

  public override fun onAttach(handler: StateHandler) {
    config = handler.getState(UiConfigTextDesign::class.java)
  }

  fun getTextDesignId(): String {
    // Resolved once and cached; later config changes do not alter the cached id.
    if (textDesignId == null) {
      val c = config
      var id = c.defaultLayoutId

      if (id == null) {
        if (c.textDesignList.size > 0) {
          id = c.textDesignList[0].id
          // Writes the chosen fallback back into the config so other readers get the same default.
          c.defaultLayoutId = id
        } else {
          // With no default id and an empty list there is nothing to fall back to.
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
      var id = c.defaultTextColor

      if (id == null) {
        if (c.textColorList.size > 0) {
          var firstColor: ColorItem? = null
          // Stops at the first real color, otherwise the last item is used
          for (color in c.textColorList) {
            firstColor = color
            // If every item is a NoColorItem the loop ends on the last one, whose color is used.
            if (color !is NoColorItem) break
          }
          id = firstColor!!.colorAsset.color
          // Caches the picked color in the config, so the list scan happens at most once.
          c.defaultTextColor = id
        } else {
          throw RuntimeException(
              "The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
        }
      }
      textColor = id
    }

    return textColor!!
  }

}
