/*
 * Supplies fixed tables that map state event keys to the calls run for an overlay layer, split
 * into synchronous, main-thread and worker-thread dispatch, plus one init call. All four are
 * static, so every instance returns the same map and call objects, and a change made through any
 * getter is seen by every caller.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.opengl.egl.ImageRectCall;
import ly.img.android.opengl.egl.RenderingCallback;
import ly.img.android.pesdk.backend.model.CallProvider;

public final class OverlayLayerCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final ImageRectCall initCall = new ImageRectCall(1);

  static {
    // synchronyCalls already holds its map here because its field initializer comes first in the
    // class text and Java runs static initializers in that order; the other two maps are created
    // inside this block.
    TreeMap<String, CallProvider.StateCall> treeMap = synchronyCalls;
    EditorStateCallback editorStateCallback = new EditorStateCallback(0);
    treeMap.put("TransformSettings.HORIZONTAL_FLIP", editorStateCallback);

    mainThreadCalls = new TreeMap<>();
    TreeMap<String, CallProvider.StateCall> treeMap2 = mainThreadCalls;
    RenderingCallback renderingCallback = new RenderingCallback(1);
    treeMap2.put("EditorShowState.TRANSFORMATION", renderingCallback);

    // The worker-thread table stays empty, so no event key gets a worker-thread call here.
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
