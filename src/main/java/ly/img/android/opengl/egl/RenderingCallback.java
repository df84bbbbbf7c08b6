/*
 * Serves as a state call whose behaviour depends on the id fixed at construction. It casts the
 * given object to the type that id expects and acts on it: a GLSurfaceView, a
 * TextDesignSpriteLayer given the EditorShowState, or an EditorActivity.
 */
package ly.img.android.opengl.egl;

import ly.img.android.pesdk.backend.layer.TextDesignSpriteLayer;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class RenderingCallback implements CallProvider.StateCall {
   public final int callId;

   public RenderingCallback(int callId) {
      this.callId = callId;
   }

   @Override
   public final void invoke(StateEventListener stateEventListener, Object obj, boolean flag) {
      // Id 0 clears the view's stateFlag only when flag is false, and id 1 reads EditorShowState
      // from the listener. Any other id, not just 2, starts export rendering.
      switch (this.callId) {
         case 0:
            {
               GLSurfaceView view = (GLSurfaceView) obj;
               if (!flag) {
                  view.stateFlag = false;
               }
               return;
            }
         case 1:
            ((TextDesignSpriteLayer) obj).applyShowState(stateEventListener.getStateByClass(EditorShowState.class));
            return;
         default:
            ((EditorActivity) obj).onExportRenderingStarts();
            return;
      }
   }
}
