/*
 * A state call whose action is fixed by the int given at construction. Type 0 marks a
 * GlFilterOperation target dirty without checking any event. Any other type copies the effective
 * aspect from the listener's TransformSettings into a FrameToolPanel and installs a new aspect
 * filter on its frame list.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

public final class FrameToolFilterCall implements CallProvider.StateCall {
    public final int callType;

    public FrameToolFilterCall(int type) {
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
            // All non-zero types take this branch, so their target must be a FrameToolPanel.
            default:{
                FrameToolPanel frameToolPanel = (FrameToolPanel)target;
                frameToolPanel.transformConfig = listener.getStateByClass(TransformSettings.class).getEffectiveAspect();
                FrameToolPanel.FrameAspectFilter spriteHolderFilter = new FrameToolPanel.FrameAspectFilter(frameToolPanel);
                frameToolPanel.getFrameList().setFilter(spriteHolderFilter);
                break;
            }
        }
    }
}
