/*
 * A state call that, when invoked, hands an EnableOnExportTask built from the target
 * EditorRootView and the event listener to ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The editor root's call when an export starts or finishes: the root (and every touch on the editor)
 * is disabled while the export runs.
 */
public final class RootViewExportCall implements CallProvider.StateCall {
  public final int kind;

  public RootViewExportCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    // The target must be an EditorRootView, or the cast throws ClassCastException; initState does
    // not change what is posted.
    ThreadUtils.runOnMainThread(new EnableOnExportTask((EditorRootView) target, eventListener));
  }
}
