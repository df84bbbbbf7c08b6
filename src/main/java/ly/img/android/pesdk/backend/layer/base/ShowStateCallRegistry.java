/*
 * Routes the "EditorShowState.TRANSFORMATION" event for ShowStateLayer targets. The event runs
 * synchronously through ShowStateLayerCall, the main-thread and worker maps stay empty, and
 * TransformationUpdateInitCall is the init call. BaseLayerCallRegistry handles the same event for
 * GlLayerBase on the main thread, while this registry applies it on whatever thread dispatches
 * synchronous calls. Getters hand out the shared static maps, not copies.
 */
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class ShowStateCallRegistry implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls;
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TransformationUpdateInitCall initCall;

  static {
    synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    // Because this is a synchronous call, the layer's transformation chunk updates on the
    // dispatching thread; any later drawing sees the change only through scheduleUpdate.
    synchronyCalls.put("EditorShowState.TRANSFORMATION", new ShowStateLayerCall());

    mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    // During init the same update runs only if the transformation event is enabled.
    initCall = new TransformationUpdateInitCall();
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

}
