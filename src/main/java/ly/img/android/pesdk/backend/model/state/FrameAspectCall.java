package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

/**
 * Mode 0 expects a FrameSettings owner; any other mode expects an AdjustmentToolPanel owner.
 */
public final class FrameAspectCall implements ly.img.android.pesdk.backend.model.d.a {
    public final int mode;

    public FrameAspectCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                FrameSettings frameSettings = (FrameSettings) owner;
                // The frame is refit only when the aspect event actually fired, using the current
                // transform and asset config.
                if (stateEventListener.a("TransformSettings.ASPECT")) {
                    TransformSettings transformSettings;
                    AssetConfig assetConfig;
                    transformSettings = stateEventListener.c(TransformSettings.class);
                    assetConfig = stateEventListener.c(AssetConfig.class);
                    frameSettings.P(transformSettings, assetConfig);
                }
            }
            return;
            default: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.h();
            }
            
        }
    }
}
