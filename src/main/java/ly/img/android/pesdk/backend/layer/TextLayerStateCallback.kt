/*
 * Tag 0 drives a text layer. It posts a TextLayerTask to the main thread when the transformation
 * event is enabled. When the flip event is enabled, it matches the layer's mirroring to the
 * transform's flip state. Any other tag asks the editor activity to show its loading-error dialog
 * if needed.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.utils.ThreadUtils

class TextLayerStateCallback(val tag: Int) : CallProvider.StateCall {

  override fun invoke(state: StateEventListener, target: Any, flag: Boolean) {
    when (tag) {
      0 -> {
        val layer = target as TextGlLayer
        state.apply {
          if (isEnabled("EditorShowState.TRANSFORMATION")) {
            ThreadUtils.runOnMainThread(TextLayerTask(layer, this))
          }

          // Unlike the sprite branch of EditorStateCallback, the mirroring comparison runs only
          // when this flip event is enabled.
          if(isEnabled("TransformSettings.HORIZONTAL_FLIP")) {
            val transformSettings: TransformSettings = this.getStateByClass(TransformSettings::class.java)
            if (transformSettings.isHorizontalFlipped != layer.settings.horizontalMirrored) {
              layer.settings.flipHorizontal()
            }
          }
        }
      }
      else -> (target as EditorActivity).showLoadingErrorDialogIfNecessary()
    }
  }
}
