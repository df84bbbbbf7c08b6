package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.ThreadUtils

class EditorStateSync(val mode:Int) : ly.img.android.pesdk.backend.model.d.a {
  override fun a(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.a,
    immutableState: Any,
    isStackChange:Boolean
  ) {
    when (mode) {
      0 -> {
        val showState = immutableState as EditorShowState
        // Rotation and flip changes are handed to the main thread rather than applied on the
        // calling thread.
        if (stateModel.a("TransformSettings.ROTATION")
          || stateModel.a("TransformSettings.HORIZONTAL_FLIP")
        ) {
          ThreadUtils.runOnMainThread(
            h.a(
              showState,
              stateModel
            )
          )
        }

        // The size is recomputed when either the view size or the source info changes.
        if (stateModel.a("EditorShowState.CHANGE_SIZE")
          || stateModel.a("LoadState.SOURCE_INFO")
        ) {
          val loadState = stateModel.c(LoadState::class.java)
          showState.C(loadState)
        }

        // After a transform revert the show state is updated again through a call with the value
        // 30.
        if (stateModel.a("TransformSettings.STATE_REVERTED")) {
          stateModel.d(
            30,
            showState,
            h.a
          )
        }

      }
      else ->  {

        val st = immutableState as UiState

        // During a stack change the UI state keeps its current tool id.
        if (!isStackChange) {
          val menuState = stateModel.c(UiStateMenu::class.java)
          st.f = menuState.t().id

        }

      }
    }

  }
}
