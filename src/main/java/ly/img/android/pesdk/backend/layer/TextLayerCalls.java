/*
 * Static dispatch tables for the text GL layer: the horizontal-flip key gets a LoadReadyCall in
 * the synchronous table, the transformation key gets a mode-0 TextLayerAction on the main thread,
 * and the worker-thread table stays empty. The init call is one shared TextLayerStateCallback
 * instance.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.opengl.egl.LoadReadyCall;
import ly.img.android.pesdk.backend.model.CallProvider;

public final class TextLayerCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final TextLayerStateCallback initCall = new TextLayerStateCallback(0);

  static {
    // synchronyCalls is already built here since its field initializer comes before this static
    // block and Java runs them in textual order; the other two maps are created inside the block.
    TreeMap<String, CallProvider.StateCall> treeMap = synchronyCalls;
    LoadReadyCall loadReadyCall = new LoadReadyCall(1);
    treeMap.put("TransformSettings.HORIZONTAL_FLIP", loadReadyCall);

    mainThreadCalls = new TreeMap<>();
    TreeMap<String, CallProvider.StateCall> treeMap2 = mainThreadCalls;
    TextLayerAction textLayerAction = new TextLayerAction(0);
    treeMap2.put("EditorShowState.TRANSFORMATION", textLayerAction);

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
