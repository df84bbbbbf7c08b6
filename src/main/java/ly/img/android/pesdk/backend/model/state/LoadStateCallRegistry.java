/*
 * Supplies the event-to-call tables for LoadState through the CallProvider getters. Both entries
 * sit in the synchronous table, and each refreshes the LoadState from EditorShowState:
 * EditorShowState.IS_READY through LoadStateReadyListener(0) and LoadSettings.SOURCE through
 * OverlayStateListener(0). The main-thread and worker tables are empty, and BrushStateListener(0),
 * the init call, does the same refresh when either event is enabled.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

/**
 * The CallProvider for {@link LoadState}.
 */
public final class LoadStateCallRegistry implements CallProvider {
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
  public static final BrushStateListener initCall = new BrushStateListener(0);

  static {
    synchronyCalls.put("EditorShowState.IS_READY", new LoadStateReadyListener(0));
    synchronyCalls.put("LoadSettings.SOURCE", new OverlayStateListener(0));
  }

  @Override
  @NonNull
  public Map<String, StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public StateCall getInitCall() {
    return initCall;
  }
}
