/*
 * Kind 0 flags a RoxWatermarkOperation dirty. Any other kind treats the caller as a
 * TextDesignLayoutToolPanel and updates its selection, but only while
 * TextDesignLayerSettings.CONFIG is enabled.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;

public final class RoxWatermarkLayoutAction implements StateCall {
    public final int kind;

    public RoxWatermarkLayoutAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxWatermarkOperation) caller).flagAsDirty();
                break;
            default:
                TextDesignLayoutToolPanel panel = (TextDesignLayoutToolPanel) caller;
                // When the CONFIG flag is off, the panel's selection is left unchanged.
                if (observer.isEnabled("TextDesignLayerSettings.CONFIG")) {
                    panel.setSelection();
                }
        }

    }
}
