/*
 * Picks its behavior from the mode given at construction: mode 0 sets needsFullRedraw on a paint
 * GL layer, and any other mode calls the editor activity's accept handler.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class PaintAcceptAction implements CallProvider.StateCall {
  public final int mode;

  public PaintAcceptAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((PaintGlLayer) obj).needsFullRedraw = true;
        return;
      // Every mode except 0 lands here, so obj must then be an EditorActivity or the cast throws.
      default:
        ((EditorActivity) obj).onAcceptClicked();
        return;
    }
  }
}
