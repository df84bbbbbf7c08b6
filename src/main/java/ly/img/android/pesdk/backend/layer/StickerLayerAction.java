/*
 * Mode 0 hands the listener's current EditorShowState to a sticker GL layer's applyShowState;
 * every other mode passes the listener's LayerListSettings to the editor activity's
 * onEnterMainMenu. The state object is fetched anew on each invoke, not cached.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class StickerLayerAction implements CallProvider.StateCall {
  public final int mode;

  public StickerLayerAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((StickerGlLayer) obj).applyShowState(stateEventListener.getStateByClass(EditorShowState.class));
        return;
      default:
        ((EditorActivity) obj).onEnterMainMenu(stateEventListener.getStateByClass(LayerListSettings.class));
        return;
    }
  }
}
