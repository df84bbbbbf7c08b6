/*
 * A state call whose action is fixed by the int given at construction. Type 0 marks a
 * GlFilterOperation target dirty when the filter or intensity event is enabled on the listener.
 * Any other type posts a TransformFilterTask for a FrameToolPanel target to the main thread when
 * the aspect event is enabled.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.TransformFilterTask;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class FilterOrAspectCall implements CallProvider.StateCall {


    public final int callType;

    public FilterOrAspectCall(int type) {
        callType =  type;
    }

    @Override
    public final void invoke(StateEventListener listener, Object target, boolean fromHandler) {

        switch(callType){
            case 0:{
                GlFilterOperation filterOperation = (GlFilterOperation) target;
                if (listener.isEnabled("FilterSettings.FILTER") ||
                        listener.isEnabled("FilterSettings.INTENSITY")) {
                    filterOperation.flagAsDirty();
                }
                break;
            }
            // Every value other than 0 lands here, not only 1, so the target must then be a
            // FrameToolPanel or the cast throws ClassCastException.
            default:{
                FrameToolPanel frameToolPanel = (FrameToolPanel)target;
                if (listener.isEnabled("TransformSettings.ASPECT")) {
                    ThreadUtils.runOnMainThread(new TransformFilterTask(frameToolPanel, listener));
                }
                break;
            }
        }
    }
}
