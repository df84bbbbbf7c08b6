/*
 * Filters option items for a StickerOptionToolPanel. An item passes only when its type is in list
 * a. Type 15 also needs the panel's backgroundRemovalFlipped to be true.
 */
package ly.img.android.pesdk.ui.panels

import java.util.ArrayList
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList

class Y(
    @JvmField val a: ArrayList<Int>,
    @JvmField val b: StickerOptionToolPanel
) : FilteredDataSourceList.Filter<ly.img.android.pesdk.ui.panels.item.OptionItem> {
  override fun accept(o: ly.img.android.pesdk.ui.panels.item.OptionItem): Boolean {
    val item = o
    return (a.contains(item.type) && (15 != item.type || run {
      val panel = b
      // A null layerSettings counts as false.
      val hasTransparency = panel.layerSettings?.removeBackground ?: false
      val queryItem = if (item is ly.img.android.pesdk.ui.panels.item.b) item else null
      // Items whose g already matches are not redrawn.
      if (queryItem == null || hasTransparency != queryItem.g) {
        (if (item is ly.img.android.pesdk.ui.panels.item.b) item else null)?.g = hasTransparency
        panel.listAdapter.invalidateItem(item)
      }
      panel.backgroundRemovalFlipped
    }))
  }
}
