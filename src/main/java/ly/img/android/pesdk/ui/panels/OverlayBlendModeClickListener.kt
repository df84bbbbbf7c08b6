/*
 * Writes a tapped blend mode into the settings taken from the panel and marks the layer preview
 * dirty so it is drawn again. Taps on anything else do nothing.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter

class OverlayBlendModeClickListener(@JvmField val panel: OverlayToolPanel) : DataSourceListAdapter.ItemClickListener<ly.img.android.pesdk.ui.adapter.AdapterEntity> {

  override fun onItemClick(entity: ly.img.android.pesdk.ui.adapter.AdapterEntity) {
    // Only blend mode items are handled; other entities are ignored.
    if (entity is ly.img.android.pesdk.ui.panels.item.BlendModeItem) {
      val mode: BlendMode = entity.blendMode
      val settings = panel.b
      settings.blendMode = mode
      // The ?. call skips the scroll when panel.g is null.
      panel.g?.scrollToItem(entity)
      // Marks the layer preview dirty so the new blend mode is drawn.
      settings.getState(ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java).dispatchEvent("LayerListSettings.PREVIEW_DIRTY", false)
    }
  }
}
