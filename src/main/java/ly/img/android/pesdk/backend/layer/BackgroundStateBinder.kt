/*
 * Routes one state event to a receiver whose class is fixed by the constructor's type code: 0 a
 * FrameGlLayer, 1 a GlGround, 2 a TextOptionToolPanel, and any other value a
 * SpriteDurationToolPanel. The receiver is cast without a check, so a type code that does not
 * match the receiver throws ClassCastException.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

class BackgroundStateBinder(val type: Int) : CallProvider.StateCall {
    override fun invoke(publisher: StateEventListener, receiver: Any, keepOnHold: Boolean) {
        when(type) {
            // Headless renderers get neither call; for any other layer, scheduleUpdate runs before
            // updateFrame.
            0 -> {
                (receiver as FrameGlLayer).also { layer ->
                    if (!layer.isHeadlessRenderer) layer.scheduleUpdate()
                }
                (receiver as FrameGlLayer).also { layer ->
                    if (!layer.isHeadlessRenderer) layer.updateFrame()
                }
                return
            }
            1 -> {
                (receiver as GlGround).also { ground ->
                    val layerList = publisher.getStateByClass(LayerListSettings::class.java)
                    // Copies the layer list's background color onto the ground, then asks for a
                    // redraw so the new color shows.
                    ground.backgroundColor = layerList.backgroundColor
                    ground.requestRedraw(false)
                }
                return
            }
            2 -> {
                (receiver as TextOptionToolPanel).also { panel ->
                    if (panel.isAttached) {
                        // The end state is saved before the text tool is pushed, and neither
                        // happens unless the panel is attached.
                        panel.saveEndState()
                        panel.uiStateMenu.pushTool("imgly_tool_text")
                    }
                }
                return
            }
            else -> {
                (receiver as SpriteDurationToolPanel).also { panel ->
                    if (!keepOnHold) {
                        // A held event schedules nothing; otherwise settingsListener is queued for
                        // this panel with a delay argument of 100.
                        publisher.scheduleEvent(100, panel, SpriteDurationCallRegistry.settingsListener)
                    }
                }
                return
            }
        }
    }
}
