/*
 * Fixed table of view state calls keyed by event names written "StateClass.EVENT", split into
 * synchronous, main-thread and worker-thread maps plus one init call. Only the synchronous map has
 * an entry; the other two maps start empty.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.FrameSettingsCallback;
import ly.img.android.pesdk.backend.layer.OverlayCallback;
import ly.img.android.pesdk.backend.model.CallProvider;

public final class ViewCallRegistry implements CallProvider {

  @NonNull
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

  static {
    synchronyCalls.put("EditorShowState.RESUME", new FrameSettingsCallback(1));
  }

  @NonNull
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();

  @NonNull
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

  @NonNull
  public static final OverlayCallback initCall = new OverlayCallback(1);

  /**
   * Holds no state of its own. The getters return the static maps themselves, so every instance
   * shares them and a change made through one is seen by all.
   */
  public ViewCallRegistry() { }

  @Override
  @NonNull
  public final StateCall getInitCall() {
    return initCall;
  }

  @Override
  @NonNull
  public final Map<String, StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public final Map<String, StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public final Map<String, StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
