/*
 * A state call that, when invoked, hands an EnableOnLoadingTask built from the target
 * EditorRootView and the event listener to ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The editor root's call when loading starts or finishes: the root (and every touch on the editor)
 * is disabled while the source loads.
 */
public final class RootViewLoadingCall implements CallProvider.StateCall {
  public final int kind;

  public RootViewLoadingCall(int kind) {
    this.kind = kind;
  }

  @Override
  public void invoke(StateEventListener eventListener, Object target, boolean initState) {
    // The target must be an EditorRootView, or the cast throws ClassCastException; initState does
    // not change what is posted.
    ThreadUtils.runOnMainThread(new EnableOnLoadingTask((EditorRootView) target, eventListener));
  }
}
