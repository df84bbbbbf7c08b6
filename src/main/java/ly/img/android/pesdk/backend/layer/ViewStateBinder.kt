/*
 * Routes one state event by the constructor's type code: 0 refreshes a FocusUILayer, 1 sets a
 * GlGround's frame rate from the loaded video, 2 reopens the text design tool on a
 * TextDesignOptionToolPanel, and any other value tells a SpriteDurationToolPanel that the play
 * state changed.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

class ViewStateBinder(val type:Int): CallProvider.StateCall {
    override fun invoke(publisher: StateEventListener, receiver: Any, keepOnHold: Boolean) {
        when(type) {
            0 -> {
                (receiver as FocusUILayer).refresh(true)
                return
            }
            1 -> {
                (receiver as GlGround).also { ground ->
                    val loadState = publisher.getStateByClass(LoadState::class.java)
                    val sourceInfo = loadState.videoSource
                    val info = sourceInfo?.fetchFormatInfo()
                    // Nothing happens unless the video source, its format info and its frame rate
                    // are all non-null.
                    info?.frameRate?.let { ground.setFrameRate(it.toFloat()) }
                }
                return
            }
            2 -> {
                (receiver as TextDesignOptionToolPanel).also { panel ->
                    if (panel.isAttached) {
                        // Only an attached panel saves its end state and then pushes the text
                        // design tool.
                        panel.saveEndState()
                        panel.uiStateMenu.pushTool("imgly_tool_text_design")
                    }
                }
                return
            }
            else -> {
                (receiver as SpriteDurationToolPanel).also { panel ->
                    panel.onPlayStateChanged()
                }
                return
            }
        }
    }
}
