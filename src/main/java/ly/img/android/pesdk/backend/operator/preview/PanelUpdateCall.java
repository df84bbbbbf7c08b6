/*
 * A state call with three actions, picked by the int given at construction. Type 0 marks a
 * GlFilterOperation target dirty unconditionally. Type 1 checks four groups of events for a
 * FrameOptionToolPanel and posts a matching task to the main thread for each enabled group. Any
 * other type posts a ToolContainerUpdateTask when the tool stack changed.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.FrameHistoryTask;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameRefreshTask;
import ly.img.android.pesdk.ui.panels.FrameRegisterTask;
import ly.img.android.pesdk.ui.panels.FrameUpdateTask;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.ToolContainerUpdateTask;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class PanelUpdateCall implements CallProvider.StateCall {

    public final int callType;

    public PanelUpdateCall(int type) {
        callType =  type;
    }

    @Override
    public final void invoke(StateEventListener listener, Object target, boolean fromHandler) {

        switch(callType){
            case 0:{
                GlFilterOperation filterOperation = (GlFilterOperation) target;
                filterOperation.flagAsDirty();
                break;
            }
            case 1:{
                FrameOptionToolPanel frameOptions = (FrameOptionToolPanel) target;
                // The four checks are independent, so one invocation can post up to four tasks,
                // queued in the order history, layer list, frame config, tool stack.
                if (listener.isEnabled("HistoryState.UNDO") ||
                        listener.isEnabled("HistoryState.REDO") ||
                        listener.isEnabled("HistoryState.HISTORY_CREATED")) {
                    ThreadUtils.runOnMainThread(new FrameHistoryTask(listener,frameOptions));
                }

                if (listener.isEnabled("LayerListSettings.LAYER_LIST") ||
                        listener.isEnabled("LayerListSettings.SELECTED_LAYER")) {
                    ThreadUtils.runOnMainThread(new FrameUpdateTask(frameOptions));
                }

                if (listener.isEnabled("FrameSettings.FRAME_CONFIG")) {
                    ThreadUtils.runOnMainThread(new FrameRefreshTask(frameOptions));
                }

                if (listener.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new FrameRegisterTask(listener,frameOptions));
                }

                break;
            }
            // Every type other than 0 and 1 ends here, so its target must be a ToolContainer or
            // the cast throws ClassCastException.
            default:{
                ToolContainer toolContainer = (ToolContainer)target;
                if (listener.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new ToolContainerUpdateTask(toolContainer, listener));
                }
                break;
            }
        }
    }
}
