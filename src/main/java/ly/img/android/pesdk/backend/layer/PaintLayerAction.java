/*
 * Mode 0 applies the brush settings' painting to a paint GL layer only when that painting reports
 * a change, so an unchanged painting causes no work; any other mode calls the editor activity's
 * save handler.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class PaintLayerAction implements CallProvider.StateCall {
  public final int mode;

  public PaintLayerAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        PaintGlLayer paintGlLayer = (PaintGlLayer) obj;
        BrushSettings brushSettings = paintGlLayer.brushSettings;
        if (brushSettings.getPainting().hasChanged()) {
          paintGlLayer.applyPainting(brushSettings.getPainting());
          return;
        }
        return;
      // Reached for every mode except 0; obj must then be an EditorActivity.
      default:
        ((EditorActivity) obj).onSaveClicked();
        return;
    }
  }
}
