/*
 * Follows the same dispatch as ImageRectCall with a mode field: mode 1 casts the target to a
 * TextGlLayer and syncs its mirroring, and every other mode casts it to the EditorActivity.
 */
package ly.img.android.opengl.egl;

import ly.img.android.pesdk.backend.layer.TextGlLayer;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

/**
 * Mode 1 keeps a TextGlLayer's mirroring in step with the image flip (TransformSettings.HORIZONTAL_FLIP);
 * other modes tell the EditorActivity that the source is loaded (LoadState.IS_READY).
 */
public final class LoadReadyCall implements CallProvider.StateCall {
   public final int mode;

   public LoadReadyCall(int mode) {
      this.mode = mode;
   }

   @Override
   public final void invoke(StateEventListener stateEventListener, Object obj, boolean flag) {
      // Unlike ImageRectCall's kind 1, there is no isEnabled check: the flip is compared on every
      // call.
      switch (this.mode) {
         case 1:
            {
               TextGlLayer layer = (TextGlLayer) obj;
               // Example: the image is flipped and the text is not mirrored, so the text is
               // flipped once to match.
               TransformSettings transformSettings = stateEventListener.getStateByClass(TransformSettings.class);
               // Flips only on a mismatch, so a repeated event leaves the text as it is.
               if (transformSettings.isHorizontalFlipped() != layer.getSettings().getHorizontalMirrored()) {
                  layer.getSettings().flipHorizontal();
               }
               return;
            }
         default:
            ((EditorActivity) obj).onSourceInfoReady();
            // Ends the switch after the activity call; nothing else runs for this mode.
            return;
      }
   }
}
