/*
 * Runs one of two synchronizations, chosen by mode, when the state manager calls it. In mode 0 it
 * receives an EditorShowState. Rotation or flip events post a TransformUpdateTask through
 * ThreadUtils.runOnMainThread. Size or source-info events copy the LoadState into the show state,
 * and a reverted transform schedules the init call again. Any other mode receives a UiState and,
 * outside stack changes, copies the active tool's panel id from UiStateMenu.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.ThreadUtils

class EditorStateSync(val mode:Int) : ly.img.android.pesdk.backend.model.CallProvider.StateCall {
  override fun invoke(
    stateModel: ly.img.android.pesdk.backend.model.state.manager.StateEventListener,
    immutableState: Any,
    isStackChange:Boolean
  ) {
    when (mode) {
      0 -> {
        val showState = immutableState as EditorShowState
        // Either of the two transform events is enough to post one update task.
        if (stateModel.isEnabled("TransformSettings.ROTATION")
          || stateModel.isEnabled("TransformSettings.HORIZONTAL_FLIP")
        ) {
          ThreadUtils.runOnMainThread(
            TransformUpdateTask(
              showState,
              stateModel
            )
          )
        }

        if (stateModel.isEnabled("EditorShowState.CHANGE_SIZE")
          || stateModel.isEnabled("LoadState.SOURCE_INFO")
        ) {
          val loadState = stateModel.getStateByClass(LoadState::class.java)
          showState.applyLoadState(loadState)
        }

        if (stateModel.isEnabled("TransformSettings.STATE_REVERTED")) {
          stateModel.scheduleEvent(
            30,
            showState,
            StateCallRegistry.editorShowInitCall
          )
        }

      }
      else ->  {

        val st = immutableState as UiState

        if (!isStackChange) {
          val menuState = stateModel.getStateByClass(UiStateMenu::class.java)
          st.currentPanelId = menuState.activeToolEntry.panelData.id

        }

      }
    }

  }
}
