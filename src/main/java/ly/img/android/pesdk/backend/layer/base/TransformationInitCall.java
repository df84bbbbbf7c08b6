/*
 * Init call for GlLayerBase targets that, when the transformation event is enabled, posts a
 * TransformationTask instead of applying the show state on the calling thread. When the event is
 * disabled, it does nothing.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformationInitCall implements CallProvider.StateCall {
  @Override
  public final void invoke(StateEventListener eventListener, Object target, boolean initState) {
    GlLayerBase transformationLayer = (GlLayerBase) target;
    if (eventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
      // The task reads the EditorShowState only when it runs on the main thread.
      ThreadUtils.runOnMainThread(
          new BaseLayerCallRegistry.TransformationTask(transformationLayer, eventListener)
      );
    }
  }
}
