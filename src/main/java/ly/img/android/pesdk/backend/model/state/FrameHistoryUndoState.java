/*
 * Handles the undo event: the frame panel gets HistoryState from the event listener and reads the
 * position that undo has just moved back.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;

/**
 * HistoryState.UNDO: the frame option panel (kind 1) updates its undo and redo toggles.
 */
public final class FrameHistoryUndoState implements CallProvider.StateCall {
  public final int kind;

  public FrameHistoryUndoState(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean isInit) {
    ((FrameOptionToolPanel) target).updateHistoryState(eventListener.getStateByClass(HistoryState.class));
  }
}
