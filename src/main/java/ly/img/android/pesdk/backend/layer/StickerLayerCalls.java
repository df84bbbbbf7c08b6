/*
 * Static dispatch tables for the sticker GL layer: only the transformation event key has a call,
 * run on the main thread, while the synchronous and worker-thread tables stay empty.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class StickerLayerCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  /**
   * The init call, StickerForceToolAction in mode 0, queues the same show-state update the
   * main-thread entry performs, but only when the transformation key is enabled.
   */
  public static final StickerForceToolAction initCall = new StickerForceToolAction(0);

  static {
    // Nothing is ever put into synchronyCalls, so getSynchronyCalls returns an empty map.
    mainThreadCalls = new TreeMap<>();
    TreeMap<String, CallProvider.StateCall> treeMap = mainThreadCalls;
    StickerLayerAction stickerLayerAction = new StickerLayerAction(0);
    treeMap.put("EditorShowState.TRANSFORMATION", stickerLayerAction);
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
