/*
 * One call class serving two listeners, chosen by kind: kind 1 for a text design layer and any
 * other value for the editor activity. The target object is cast to the type that kind expects.
 */
package ly.img.android.opengl.egl;

import ly.img.android.pesdk.backend.layer.TextDesignSpriteLayer;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Kind 1 is the init call of a text design layer: it catches up on a transformation (applied on
 * the main thread) and on a horizontal flip of the image fired before it was registered. Any other
 * kind is the editor activity's call when the image rect is known: the tool the host asked to start
 * with is opened now that the image is shown.
 */
public final class ImageRectCall implements CallProvider.StateCall {
  /**
   * Picks the branch in invoke; a target of the wrong type for its kind fails with a
   * ClassCastException.
   */
  public final int kind;

  public ImageRectCall(int kind) {
    this.kind = kind;
  }

  @Override
  public final void invoke(final StateEventListener stateEventListener, Object obj, boolean flag) {
    switch (kind) {
      case 1: {
        final TextDesignSpriteLayer layer = (TextDesignSpriteLayer) obj;
        if (stateEventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
          // The show state is fetched inside the task, so the layer gets the state as it is when
          // the main thread runs it, not as it was when the call came.
          ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {
            @Override
            public void run() {
              layer.applyShowState(stateEventListener.getStateByClass(EditorShowState.class));
            }
          });
        }
        // Checked apart from the transformation, so either catch-up can run without the other.
        if (stateEventListener.isEnabled("TransformSettings.HORIZONTAL_FLIP")) {
          TransformSettings transformSettings = stateEventListener.getStateByClass(TransformSettings.class);
          // Flips only on a mismatch, so the design stays in step with the image's flip.
          if (transformSettings.isHorizontalFlipped() != layer.getSettings().getHorizontalMirrored()) {
            layer.getSettings().flipHorizontal();
          }
        }
        // Returns so kind 1 does not fall through to the activity branch.
        return;
      }
      default:
        ((EditorActivity) obj).openForceTool();
    }
  }
}
