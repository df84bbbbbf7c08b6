/*
 * Routes one state event to a receiver chosen by the constructor's type code: 0 a FrameGlLayer, 1
 * a GlGround, 2 a TextOptionToolPanel, and any other value a SpriteDurationToolPanel; the cast is
 * unchecked and throws on a mismatch. For the ground and the text panel, each event name is tested
 * on its own, so one call can trigger several reactions in the order written. Some reactions run
 * directly on the calling thread, while others are wrapped in runnables and posted with
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.model.CallProvider
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.backend.views.InvalidateRunnable
import ly.img.android.pesdk.backend.views.RedrawRunnable
import ly.img.android.pesdk.backend.views.ShowStateRunnable
import ly.img.android.pesdk.backend.views.StateSyncRunnable
import ly.img.android.pesdk.ui.panels.E
import ly.img.android.pesdk.ui.panels.`E$a`
import ly.img.android.pesdk.ui.panels.`E$b`
import ly.img.android.pesdk.ui.panels.`E$c`
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

class LayerStateBinder(val type:Int): CallProvider.StateCall {
    override fun invoke(publisher: StateEventListener, receiver: Any, keepOnHold: Boolean) {
        when(type) {
            // Headless renderers skip the frame update.
            0 -> {
                (receiver as FrameGlLayer).also { layer ->
                    if (!layer.isHeadlessRenderer) layer.updateFrame()
                }
                return
            }
            1 -> {
                (receiver as GlGround).also focusLayer@{ layer ->
                    if (publisher.isEnabled("EditorShowState.UI_OVERLAY_INVALID")) {
                        // Overlay invalidation is posted to the main thread instead of being done
                        // here.
                        ThreadUtils.runOnMainThread(
                            InvalidateRunnable(
                                layer
                            )
                        )
                    }
                    if (publisher.isEnabled("LayerListSettings.BACKGROUND_COLOR")) {
                        val layerList = publisher.getStateByClass(LayerListSettings::class.java)
                        // The background color is copied and a redraw requested directly, on the
                        // calling thread.
                        layer.backgroundColor = layerList.backgroundColor
                        layer.requestRedraw(false)
                    }
                    if (publisher.isEnabled("LoadState.SOURCE_INFO")) {
                        val loadState = publisher.getStateByClass(LoadState::class.java)
                        val sourceInfo = loadState.videoSource
                        val info = sourceInfo?.fetchFormatInfo()
                        // The frame rate is set only when a video source, its format info and its
                        // frame rate are all present; otherwise the ground is left unchanged.
                        info?.frameRate?.let { layer.setFrameRate(it.toFloat()) }
                    }
                    if (publisher.isEnabled("EditorShowState.TRANSFORMATION")) {
                        // This runnable receives the publisher as well as the ground.
                        ThreadUtils.runOnMainThread(
                            StateSyncRunnable(
                                layer,
                                publisher
                            )
                        )
                    }
                    if (publisher.isEnabled("LayerListSettings.LAYER_LIST")) {
                        // Layer sizes are updated directly, before the combined redraw check
                        // below.
                        layer.updateLayerSizes()
                    }
                    if (publisher.isEnabled("EditorShowState.STAGE_OVERLAP")) {
                        ThreadUtils.runOnMainThread(
                            ShowStateRunnable(
                                layer
                            )
                        )
                    }
                    // Any of these five events leads to a single redraw request, however many are
                    // enabled, so a layer list change both updates sizes above and redraws here.
                    if (publisher.isEnabled("EditorShowState.TRANSFORMATION") || publisher.isEnabled("EditorShowState.PREVIEW_DIRTY") || publisher.isEnabled(
                            "LayerListSettings.LAYER_LIST"
                        ) || publisher.isEnabled("LayerListSettings.PREVIEW_DIRTY") || publisher.isEnabled(
                            "TransformSettings.CROP_RECT_TRANSLATE"
                        )
                    ) {
                        layer.requestRedraw(false)
                    }
                    if (publisher.isEnabled("EditorShowState.PREVIEW_IS_READY")) {
                        // Preview readiness posts a RedrawRunnable instead of calling
                        // requestRedraw here.
                        ThreadUtils.runOnMainThread(
                            RedrawRunnable(
                                layer
                            )
                        )
                    }
                }
                return
            }
            2 -> {
                (receiver as TextOptionToolPanel).also { panel ->
                    if (publisher.isEnabled("EditorShowState.LAYER_TOUCH_END")) {
                        // Touch end queues E.a for this panel with a delay argument of 30 instead
                        // of running it now.
                        publisher.scheduleEvent(30, panel, E.a)
                    }
                    if (publisher.isEnabled("TextLayerSettings.CONFIG")) {
                        // Config changes are handled at once, on the calling thread.
                        panel.onTextConfigChanged()
                    }
                    if (publisher.isEnabled("HistoryState.UNDO") || publisher.isEnabled("HistoryState.REDO") || publisher.isEnabled(
                            "HistoryState.HISTORY_CREATED"
                        )
                    ) {
                        // Undo, redo and history creation share one posted runnable, built with
                        // both the publisher and the panel.
                        ThreadUtils.runOnMainThread(
                            `E$a`(
                                publisher,
                                panel
                            )
                        )
                    }
                    if (publisher.isEnabled("LayerListSettings.LAYER_LIST") || publisher.isEnabled(
                            "LayerListSettings.SELECTED_LAYER"
                        )
                    ) {
                        // Layer list and selection changes share one posted runnable, which gets
                        // only the panel.
                        ThreadUtils.runOnMainThread(`E$b`(panel))
                    }
                    if (publisher.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
                        ThreadUtils.runOnMainThread(
                            `E$c`(
                                publisher,
                                panel
                            )
                        )
                    }
                }
                return
            }
            else -> {
                (receiver as SpriteDurationToolPanel).also { panel ->
                    val historyState = publisher.getStateByClass(HistoryState::class.java)

                    // The panel is handed the current HistoryState.
                    panel.onMenuChanged(historyState)
                }
                return
            }
        }
    }
}
