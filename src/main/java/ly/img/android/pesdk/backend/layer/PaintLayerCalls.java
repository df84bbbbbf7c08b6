/*
 * Holds the shared static dispatch tables for the paint GL layer: the cancelled-layer and
 * source-info event keys run synchronously, the transformation key runs on the main thread, and no
 * key has a worker-thread call. The init call, a mode-0 PaintCloseAction, performs the same steps
 * as these three entries for each key the listener reports enabled.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class PaintLayerCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final PaintCloseAction initCall = new PaintCloseAction(0);

  static {
    // synchronyCalls is non-null here because its field initializer precedes this static block in
    // the class text and runs first.
    TreeMap<String, CallProvider.StateCall> treeMap = synchronyCalls;
    PaintLayerAction paintLayerAction = new PaintLayerAction(0);
    treeMap.put("EditorShowState.CANCELED_LAYER_EVENT", paintLayerAction);
    PaintAcceptAction paintAcceptAction = new PaintAcceptAction(0);
    treeMap.put("LoadState.SOURCE_INFO", paintAcceptAction);

    mainThreadCalls = new TreeMap<>();
    TreeMap<String, CallProvider.StateCall> treeMap2 = mainThreadCalls;
    PaintCancelAction paintCancelAction = new PaintCancelAction(0);
    treeMap2.put("EditorShowState.TRANSFORMATION", paintCancelAction);

    workerThreadCalls = new TreeMap<>();
  }

  @Override
  @NonNull
  public CallProvider.StateCall getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
