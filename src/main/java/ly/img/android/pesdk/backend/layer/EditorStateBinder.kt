/*
 * Routes one state event to a receiver chosen by the constructor's type code: 0 a FocusUILayer, 1
 * a GlGround, 2 a TextOptionToolPanel, and any other value a SpriteDurationToolPanel. The cast is
 * unchecked and throws on a mismatch. For the focus layer, each enabled event name is tested on
 * its own, so one call can trigger several reactions.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

class EditorStateBinder(val type:Int): CallProvider.StateCall {
    override fun invoke(publisher: StateEventListener, receiver: Any, keepOnHold: Boolean) {
        when(type) {
            0 -> {
                (receiver as FocusUILayer).also focusLayer@{ layer ->
                    if (publisher.isEnabled("EditorShowState.TRANSFORMATION")) {
                        val editorShowState =
                            publisher.getStateByClass(EditorShowState::class.java)
                        // The transformation is applied on the calling thread, while mode,
                        // gradient and intensity changes are posted to the main thread as separate
                        // tasks.
                        layer.updateTransformation(editorShowState)
                    }
                    if (publisher.isEnabled("FocusSettings.MODE")) {
                        ThreadUtils.runOnMainThread(FocusResetTask(layer))
                    }
                    // A gradient radius change and a position change both lead to the same
                    // FocusEnableTask, which is posted once even if both are enabled.
                    if (publisher.isEnabled("FocusSettings.GRADIENT_RADIUS") || publisher.isEnabled("FocusSettings.POSITION")) {
                        ThreadUtils.runOnMainThread(FocusEnableTask(layer))
                    }
                    if (publisher.isEnabled("FocusSettings.INTENSITY")) {
                        ThreadUtils.runOnMainThread(FocusRefreshTask(layer))
                    }
                }
                return
            }
            1 -> {
                (receiver as GlGround).also focusLayer@{ layer ->
                    val editorShowState =
                        publisher.getStateByClass(EditorShowState::class.java)
                    val transformation = editorShowState.getCanvasTransformation()

                    // set is called on the ground's own uiSafeTransformation; after that the
                    // obtained transformation is recycled and must not be used again.
                    layer.uiSafeTransformation.set(transformation)
                    transformation.recycle()
                    layer.requestRedraw(false)
                }
                return
            }
            2 -> {
                (receiver as TextOptionToolPanel).also { panel ->
                    panel.refreshOptions()
                }
                return
            }
            else -> {
                (receiver as SpriteDurationToolPanel).also { panel ->
                    val historyState = publisher.getStateByClass(HistoryState::class.java)

                    // The panel is handed the current HistoryState taken from the publisher.
                    panel.onMenuChanged(historyState)
                }
                return
            }
        }
    }
}
