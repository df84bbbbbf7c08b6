/*
 * Routes the "EditorShowState.TRANSFORMATION" event for GlLayerBase targets. It is handled on the
 * main thread by LayerShowStateCall, and no synchronous or worker calls are registered. The init
 * call, a TransformationInitCall, posts the nested TransformationTask to the main thread. Both
 * paths end in GlLayerBase.applyShowState with the EditorShowState taken from the listener, so the
 * layer is updated only on the main thread whether the event arrives normally or during init.
 */
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class BaseLayerCallRegistry implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls;
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TransformationInitCall initCall;

  static {
    synchronyCalls = new TreeMap<String, CallProvider.StateCall>();

    mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    // The main-thread map is the only one with an entry, so regular transformation events reach
    // the layer without an explicit post.
    mainThreadCalls.put("EditorShowState.TRANSFORMATION", new LayerShowStateCall());

    workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    initCall = new TransformationInitCall();
  }

  @NonNull
  @Override
  public final CallProvider.StateCall getInitCall() {
    return initCall;
  }

  @NonNull
  @Override
  public final Map<String, CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public final Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public final Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  /**
   * Holds a layer and a listener so that TransformationInitCall can defer applying the show state
   * to the main thread.
   */
  public static final class TransformationTask extends ThreadUtils.ThreadTask {
    public final StateEventListener eventListener;
    public final GlLayerBase transformationLayer;

    public TransformationTask(GlLayerBase transformationLayer, StateEventListener eventListener) {
      this.transformationLayer = transformationLayer;
      this.eventListener = eventListener;
    }

    @Override
    public final void run() {
      // The state is read when the task runs, not when it is posted, so it reflects what the
      // listener returns at that moment.
      EditorShowState showState = eventListener.getStateByClass(EditorShowState.class);
      transformationLayer.applyShowState(showState);
    }
  }
}
