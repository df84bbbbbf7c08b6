/*
 * PaintLayerCalls uses mode 0 as its init call, which repeats the work of that table's entries for
 * each event key the listener reports enabled; any other mode calls the editor activity's close
 * handler.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class PaintCloseAction implements CallProvider.StateCall {
  public final int mode;

  public PaintCloseAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        PaintGlLayer paintGlLayer = (PaintGlLayer) obj;
        // The three checks are independent, so one invoke may run all of them in this order; the
        // transformation update is handed to ThreadUtils.runOnMainThread as a PaintTransformTask
        // rather than applied here.
        if (stateEventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
          ThreadUtils.runOnMainThread(new PaintTransformTask(paintGlLayer, stateEventListener));
        }
        if (stateEventListener.isEnabled("EditorShowState.CANCELED_LAYER_EVENT")) {
          BrushSettings brushSettings = paintGlLayer.brushSettings;
          // Applies the painting only when it reports a change, the same test PaintLayerAction
          // uses in mode 0.
          if (brushSettings.getPainting().hasChanged()) {
            paintGlLayer.applyPainting(brushSettings.getPainting());
          }
        }
        if (stateEventListener.isEnabled("LoadState.SOURCE_INFO")) {
          paintGlLayer.needsFullRedraw = true;
          return;
        }
        return;
      default:
        ((EditorActivity) obj).onCloseClicked();
        return;
    }
  }
}
