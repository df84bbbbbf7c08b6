/*
 * Handles state events in one of two ways, chosen by tag. Tag 0 treats the target as a sprite
 * layer and matches its horizontal mirroring to the transform's flip state. Any other tag treats
 * the target as the editor activity. For that case it checks named events and posts a
 * loading-error, ready, forced-tool or export task to the main thread for each one that is
 * enabled, then runs the save handler.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.ExportStartTask
import ly.img.android.pesdk.ui.activity.OpenForceToolTask
import ly.img.android.pesdk.ui.activity.ShowLoadingErrorTask
import ly.img.android.pesdk.ui.activity.SourceInfoReadyTask
import ly.img.android.pesdk.utils.ThreadUtils

class EditorStateCallback(val tag: Int) : CallProvider.StateCall {

  override fun invoke(state: StateEventListener, target: Any, flag: Boolean) {
    when (tag) {
      0 -> {
        val layer = target as AbstractSpriteLayer
        val transformSettings: TransformSettings = state.getStateByClass(TransformSettings::class.java)
        // The state is compared before flipping, so a repeated call with an unchanged flip state
        // leaves the layer as it is; flipHorizontal toggles only when the two disagree.
        if (transformSettings.isHorizontalFlipped != layer.settings.horizontalMirrored) {
          layer.settings.flipHorizontal()
        }
      }
      else -> {
        val activity = target as EditorActivity
        // Each check is independent, so one call can post several tasks.
        state.apply {
          // ErrorHandling
          if (isEnabled("LoadState.SOURCE_IS_BROKEN") || isEnabled("LoadState.SOURCE_IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(ShowLoadingErrorTask(activity))
          }

          // Show UI
          if (isEnabled("LoadState.IS_READY")) {
            ThreadUtils.runOnMainThread(SourceInfoReadyTask(activity))
          }

          if (isEnabled("EditorShowState.IMAGE_RECT") || isEnabled("UiStateMenu.LEAVE_TOOL")) {
            ThreadUtils.runOnMainThread(OpenForceToolTask(activity))
          }

          // Export
          if (isEnabled("EditorSaveState.EXPORT_START_IN_BACKGROUND")) {
            ThreadUtils.runOnMainThread(ExportStartTask(activity))
          }

          // Unlike the branches above, this is not handed to the main thread but runs on the
          // thread that invoked the callback.
          if(isEnabled("UiStateMenu.SAVE_CLICKED")){
            activity.onSaveClicked()
          }
        }
      }
    }
  }
}
