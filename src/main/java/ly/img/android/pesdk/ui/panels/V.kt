package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter

class V(@JvmField val a: OverlayToolPanel) : DataSourceListAdapter.k {

  override fun onItemClick(entity: ly.img.android.pesdk.ui.adapter.a) {
    val panel = a
    // Only blend mode items are handled; other entities are ignored.
    if (entity is ly.img.android.pesdk.ui.panels.item.d) {
      val mode: BlendMode = entity.e
      val settings = panel.b
      settings.Q(mode)
      panel.g?.l0(entity)
      // Marks the layer preview dirty so the new blend mode is drawn.
      settings.G().e("LayerListSettings.PREVIEW_DIRTY", false)
    }
  }
}
