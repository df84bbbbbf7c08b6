/*
 * Handles a tap on an overlay entry. It looks up the entry's OverlayAsset, chooses a blend mode,
 * and stores the asset and its opacity in the overlay settings. It then brings the lists, the
 * intensity value and the option bars in line with the new state. Tapping the overlay that is
 * already active cycles to the next blend mode, while a different overlay takes the mode from its
 * config. The none overlay keeps the current blend mode, hides the bars and skips the timer.
 */
package ly.img.android.pesdk.ui.panels

import android.widget.Toast
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem

class OverlayItemClickListener(@JvmField val panel: OverlayToolPanel) : DataSourceListAdapter.ItemClickListener<ly.img.android.pesdk.ui.adapter.AdapterEntity> {
  override fun onItemClick(entity: ly.img.android.pesdk.ui.adapter.AdapterEntity) {
    // Only overlay list items are handled; clicks on any other entity are ignored.
    if (entity is ly.img.android.pesdk.ui.panels.item.OverlayItem) {
      val overlayItem: AbstractIdItem = entity
      val config: ly.img.android.pesdk.backend.model.config.OverlayAsset? =
          overlayItem.findConfig(panel.a.getAssetMap(ly.img.android.pesdk.backend.model.config.OverlayAsset::class.java))
      val overlayId = overlayItem.id
      // Without config data nothing can be applied, so the user is told and the settings stay
      // untouched.
      if (config == null) {
        Toast.makeText(ly.img.android.SdkUtils.getAppContext(), "Missing asset data for $overlayId", Toast.LENGTH_LONG).show()
        return
      }

      val settings: OverlaySettings = panel.b
      // The "none" overlay keeps the current blend mode; only real overlays pick or cycle one.
      if ("imgly_overlay_none" != overlayId) {
        // Assets are compared by id, so a repeated tap is recognised even when the config object
        // is a different instance.
        if (config.id == settings.overlayAsset.id) {
          // Selecting the active overlay again switches to the next blend mode
          val modesAdapter = panel.i
          if (modesAdapter != null) {
            // indexOf returns -1 when nothing is selected, so nextPosition becomes 0 and the first
            // mode is taken.
            val nextPosition = modesAdapter.dataSource.indexOf(modesAdapter.selection) + 1
            // Wraps to the first mode after the last, e.g. with 4 modes a selected position 3 goes
            // back to 0.
            val nextMode = modesAdapter.getEntityAt(if (nextPosition >= modesAdapter.itemCount) 0 else nextPosition)
            // If the next entry is not a BlendModeItem, the blend mode is left unchanged.
            val blendModeItem = if (nextMode is ly.img.android.pesdk.ui.panels.item.BlendModeItem) nextMode else null
            if (blendModeItem != null) {
              settings.blendMode = blendModeItem.blendMode
            }
          }
        } else {
          // A newly chosen overlay starts with the blend mode its config supplies.
          settings.blendMode = config.blendMode
        }
      }

      // The asset is stored only after the blend mode is chosen, so the comparison with the active
      // overlay above still saw the old asset.
      settings.overlayAssetSetting.setValue(settings, OverlaySettings::overlayAsset, config)
      // Intensity is reset to the config's opacity on every tap, including a repeated tap that
      // only cycles the blend mode.
      settings.setOverlayIntensity(config.opacity)

      // Update preview
      settings.getState(ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java).dispatchEvent("LayerListSettings.PREVIEW_DIRTY", false)

      panel.f?.scrollToItem(overlayItem)
      val modesList = panel.g
      val modesAdapter = panel.i
      if (modesList != null && modesAdapter != null) {
        // Looks up the list entry whose blend mode matches the one now stored in settings, so the
        // list selection follows the state.
        val selectedMode = panel.c.blendModeList.firstOrNull { mode ->
          (mode as ly.img.android.pesdk.ui.panels.item.BlendModeItem).blendMode == settings.blendMode as BlendMode
        }
        // When no entry matches, the selection is cleared.
        modesAdapter.setSelection(selectedMode as ly.img.android.pesdk.ui.adapter.AdapterEntity?)
        modesList.smoothScrollTo(modesAdapter.dataSource.indexOf(modesAdapter.selection), true)
      }
      panel.d?.setValue(settings.overlayIntensity)
      // With no overlay there is nothing to tune, so the option bars are hidden and the method
      // stops before the timer.
      if ("imgly_overlay_none" == overlayId) {
        panel.h(false)
        panel.g(false, false)
        return
      }
      panel.h(true)
      panel.g(true, false)
      // Restarts the 2000 ms timer used for the option bars after a real overlay is picked.
      panel.l.schedule(2000)
    }
  }
}
