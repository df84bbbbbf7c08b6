/*
 * Kind 0 flags a RoxSharpnessOperation dirty with no condition. Any other kind schedules
 * StickerOptionCalls.selectionCall on a StickerOptionToolPanel with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionCalls;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class RoxSharpnessDirtyAction implements StateCall {
    public final int kind;

    public RoxSharpnessDirtyAction(int kind) {
        this.kind = kind;
    }
    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxSharpnessOperation) caller).flagAsDirty();
                break;
            default:
                observer.scheduleEvent(30, (StickerOptionToolPanel) caller, StickerOptionCalls.selectionCall);
        }

    }
}
