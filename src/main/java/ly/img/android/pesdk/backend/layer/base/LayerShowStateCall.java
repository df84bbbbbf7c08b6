/*
 * Main-thread state call from BaseLayerCallRegistry that casts the target to GlLayerBase and
 * applies the listener's current EditorShowState to it. It does the same work as
 * TransformationTask without posting. The initState flag is not used.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class LayerShowStateCall implements CallProvider.StateCall {
  @Override
  public final void invoke(StateEventListener eventListener, Object target, boolean initState) {
    GlLayerBase transformationLayer = (GlLayerBase) target;
    EditorShowState showState = eventListener.getStateByClass(EditorShowState.class);
    transformationLayer.applyShowState(showState);
  }
}
