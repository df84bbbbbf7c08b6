package ly.img.android.pesdk.ui.panels

import java.util.ArrayList
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList

class Y(
    @JvmField val a: ArrayList<Int>,
    @JvmField val b: StickerOptionToolPanel
) : FilteredDataSourceList.a {
  /**
   * Keeps items whose id is in the allowed list; id 15 also depends on the panel's m flag.
   */
  override fun b(o: Any): Boolean {
    val item = o as ly.img.android.pesdk.ui.panels.item.w
    return (a.contains(item.d) && (15 != item.d || run {
      val panel = b
      val hasTransparency = panel.c?.l0() ?: false
      val queryItem = if (item is ly.img.android.pesdk.ui.panels.item.b) item else null
      // Updates the item's transparency flag and notifies the list only when it differs from the
      // current layer.
      if (queryItem == null || hasTransparency != queryItem.g) {
        (if (item is ly.img.android.pesdk.ui.panels.item.b) item else null)?.g = hasTransparency
        panel.f.e(item)
      }
      panel.m
    }))
  }
}
