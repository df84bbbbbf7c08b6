package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu

class UiToolStateSync(val mode:Int) : ly.img.android.pesdk.backend.model.d.a {
  override fun a(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.a,
    immutableState: Any,
    isStackChange:Boolean
  ) {
    when (mode) {
      0 -> {
        val frameSettings = immutableState as FrameSettings
        // Mode 0 recomputes the frame from the transform and the asset configuration.
        frameSettings.P(
            stateModel.c(TransformSettings::class.java),
            stateModel.c(AssetConfig::class.java)
        )

      }
      else -> {

        val st = immutableState as UiState

        // The UI state copies the top tool id only when the tool stack actually changed.
        if (stateModel.a("UiStateMenu.TOOL_STACK_CHANGED")) {
          val menuState = stateModel.c(UiStateMenu::class.java)
          st.f = menuState.t().id

        }

      }
    }

  }
}
