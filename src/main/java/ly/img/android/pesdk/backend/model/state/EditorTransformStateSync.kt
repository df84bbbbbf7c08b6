package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiStateMenu

class EditorTransformStateSync(val mode: Int) : ly.img.android.pesdk.backend.model.d.a {
  override fun a(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.a,
    immutableState: Any,
    isStackChange: Boolean
  ) {
    when (mode) {
      // Mode 0 refreshes the show state from the current transform settings.
      0 -> (immutableState as EditorShowState).H(
        stateModel.c(TransformSettings::class.java)
      )
      else -> {

        val st = immutableState as UiStateMenu

        // Stack changes are skipped so the menu is not overwritten while its own tool stack is
        // being changed.
        if (!isStackChange) {
          // Follow the tool of the selected layer, reset the tool stack when no layer is selected.
          val layerListSettings = stateModel.c(LayerListSettings::class.java)
          val selectedLayer = layerListSettings.r
          if (selectedLayer != null) {
            val toolId = selectedLayer.H()
            if (toolId != null) {
              st.D(toolId)
            }
          } else {
            st.C()
          }
        }

      }
    }

  }
}
