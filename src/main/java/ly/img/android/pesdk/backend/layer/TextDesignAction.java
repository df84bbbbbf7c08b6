/*
 * Mode 0 passes the listener's current EditorShowState to a color pipette layer's updateShowState;
 * any other mode schedules an event on the listener for a text design option tool panel, using the
 * shared ModelCallRegistry call.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.ModelCallRegistry;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;

public final class TextDesignAction implements CallProvider.StateCall {
  public final int mode;

  public TextDesignAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((ColorPipetteLayer) obj).updateShowState(stateEventListener.getStateByClass(EditorShowState.class));
        return;
      // For any mode other than 0, obj must be a TextDesignOptionToolPanel or the cast throws.
      default:
        stateEventListener.scheduleEvent(30, (TextDesignOptionToolPanel) obj, ModelCallRegistry.sharedCall);
        return;
    }
  }
}
