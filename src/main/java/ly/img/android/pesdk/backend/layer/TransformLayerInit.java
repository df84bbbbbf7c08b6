/*
 * Init call for the transform UI layer: for each of the three keys the listener reports enabled,
 * it repeats the matching TransformLayerCalls entry, applying the transformation inline and
 * queuing the aspect refresh and the rotation invalidation through ThreadUtils.runOnMainThread as
 * TransformAspectTask and TransformRotationTask.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformLayerInit implements CallProvider.StateCall {
  @Override
  public void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    TransformUILayer transformUILayer = (TransformUILayer) obj;
    if (stateEventListener.isEnabled("EditorShowState.TRANSFORMATION")) {
      transformUILayer.applyTransformation(stateEventListener.getStateByClass(EditorShowState.class));
    }
    if (stateEventListener.isEnabled("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new TransformAspectTask(transformUILayer));
    }
    if (stateEventListener.isEnabled("TransformSettings.ROTATION")) {
      ThreadUtils.runOnMainThread(new TransformRotationTask(transformUILayer));
    }
  }
}
