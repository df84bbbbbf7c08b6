/*
 * Static dispatch tables for the transform UI layer: the transformation key runs synchronously
 * through TransformLayerAction mode 0, while the aspect and rotation keys run on the main thread,
 * one refreshing the crop rect and the other only invalidating the layer. The worker-thread table
 * stays empty.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class TransformLayerCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  /**
   * TransformLayerInit checks the same three keys and does matching work, queuing the aspect and
   * rotation steps through ThreadUtils.runOnMainThread.
   */
  public static final TransformLayerInit initCall = new TransformLayerInit();

  static {
    // synchronyCalls already holds its map because its field initializer runs before this static
    // block.
    TreeMap<String, CallProvider.StateCall> treeMap = synchronyCalls;
    TransformLayerAction transformLayerAction = new TransformLayerAction(0);
    treeMap.put("EditorShowState.TRANSFORMATION", transformLayerAction);

    mainThreadCalls = new TreeMap<>();
    TreeMap<String, CallProvider.StateCall> treeMap2 = mainThreadCalls;
    TransformLayerRefresh transformLayerRefresh = new TransformLayerRefresh();
    treeMap2.put("TransformSettings.ASPECT", transformLayerRefresh);
    TransformLayerInvalidate transformLayerInvalidate = new TransformLayerInvalidate();
    treeMap2.put("TransformSettings.ROTATION", transformLayerInvalidate);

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
