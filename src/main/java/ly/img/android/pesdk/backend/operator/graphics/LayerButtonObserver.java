/*
 * Serves two callers picked by kind: 0 expects a RoxLayerCombineOperation and any other value an
 * AcceptTextButton, and a caller of the wrong type throws ClassCastException. The operation branch
 * reads five event flags. The button branch reads the LoadState and sets visibility directly on
 * the calling thread.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import android.view.View;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;

/**
 * Kind 0 is the init call of the layer combine operation: it is marked dirty when one of its
 * events was fired before it was registered. Any other kind is the AcceptTextButton's source-info
 * call: a broken source hides the button.
 */
public final class LayerButtonObserver implements StateCall {
    public final int kind;

    public LayerButtonObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        switch (kind) {
            case 0:
                // Any one of the five flags is enough, and the operation is flagged once however
                // many are set.
                if (observer.isEnabled("EditorShowState.CANVAS_MODE")
                        || observer.isEnabled("HistoryState.HISTORY_CREATED")
                        || observer.isEnabled("LayerListSettings.LAYER_LIST")
                        || observer.isEnabled("LayerListSettings.PREVIEW_DIRTY")
                        || observer.isEnabled("TransformSettings.TRANSFORMATION")) {
                    ((RoxLayerCombineOperation) caller).flagAsDirty();
                }
                // Without this break, kind 0 would fall through and cast the operation to
                // AcceptTextButton.
                break;
            default:
                LoadState loadState = observer.getStateByClass(LoadState.class);
                ((AcceptTextButton) caller).setVisibility(
                        loadState.getSourceType() == LoadState.SourceType.BROKEN ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
