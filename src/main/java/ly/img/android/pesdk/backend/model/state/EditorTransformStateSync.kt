/*
 * In mode 0 it applies the current TransformSettings to an EditorShowState. Any other mode
 * receives a UiStateMenu and, unless the call comes from a stack change, points it at the selected
 * layer's tool or resets its tool stack.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiStateMenu

class EditorTransformStateSync(val mode: Int) : ly.img.android.pesdk.backend.model.CallProvider.StateCall {
  override fun invoke(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.StateEventListener,
    immutableState: Any,
    isStackChange: Boolean
  ) {
    when (mode) {
      0 -> (immutableState as EditorShowState).applyTransformSettings(
        stateModel.getStateByClass(TransformSettings::class.java)
      )
      else -> {

        val st = immutableState as UiStateMenu

        if (!isStackChange) {
          // Follow the tool of the selected layer, reset the tool stack when no layer is selected.
          val layerListSettings = stateModel.getStateByClass(LayerListSettings::class.java)
          val selectedLayer = layerListSettings.selectedLayer
          if (selectedLayer != null) {
            val toolId = selectedLayer.toolId
            // A selected layer without a tool id leaves the menu unchanged, unlike the
            // no-selection case, which resets it.
            if (toolId != null) {
              st.replaceActiveTool(toolId)
            }
          } else {
            st.resetToolStack()
          }
        }

      }
    }

  }
}
