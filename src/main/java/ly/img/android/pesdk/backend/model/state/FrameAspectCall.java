/*
 * A state call whose mode picks the reaction. Mode 0 updates a FrameSettings owner from
 * TransformSettings and AssetConfig, and any other mode makes an AdjustmentToolPanel owner apply
 * its seek mode. AspectCallRegistry uses the mode 0 instance as its init call.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

public final class FrameAspectCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int mode;

    public FrameAspectCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                FrameSettings frameSettings = (FrameSettings) owner;
                // The frame config is only recomputed while the listener reports the aspect event
                // as enabled; otherwise mode 0 does nothing.
                if (stateEventListener.isEnabled("TransformSettings.ASPECT")) {
                    TransformSettings transformSettings;
                    AssetConfig assetConfig;
                    transformSettings = stateEventListener.getStateByClass(TransformSettings.class);
                    assetConfig = stateEventListener.getStateByClass(AssetConfig.class);
                    frameSettings.updateFrameConfig(transformSettings, assetConfig);
                }
            }
            return;
            default: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.applySeekMode();
            }
            
        }
    }
}
