package ly.img.android.opengl.egl;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * The editor activity's call (kind 2) when the image rect is known: the tool the host asked to
 * start with is opened now that the image is shown.
 */
public final class ImageRectCall implements CallProvider.StateCall {
  public final int kind;

  public ImageRectCall(int kind) {
    this.kind = kind;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean flag) {
    ((EditorActivity) obj).openForceTool();
  }
}
