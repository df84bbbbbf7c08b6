/*
 * In mode 0 it recomputes a FrameSettings' frame config from the current TransformSettings and
 * AssetConfig. Any other mode receives a UiState and copies the active tool's panel id from
 * UiStateMenu.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu

class UiToolStateSync(val mode:Int) : ly.img.android.pesdk.backend.model.CallProvider.StateCall {
  override fun invoke(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.StateEventListener,
    immutableState: Any,
    isStackChange:Boolean
  ) {
    when (mode) {
      0 -> {
        val frameSettings = immutableState as FrameSettings
        frameSettings.updateFrameConfig(
            stateModel.getStateByClass(TransformSettings::class.java),
            stateModel.getStateByClass(AssetConfig::class.java)
        )

      }
      else -> {

        val st = immutableState as UiState

        // Unlike EditorStateSync, the copy here depends on the tool-stack-changed event, not on
        // whether this is a stack change.
        if (stateModel.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
          val menuState = stateModel.getStateByClass(UiStateMenu::class.java)
          st.currentPanelId = menuState.activeToolEntry.panelData.id

        }

      }
    }

  }
}
