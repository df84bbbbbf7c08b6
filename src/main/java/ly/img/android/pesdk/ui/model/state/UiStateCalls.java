/*
 * Supplies the state system with the call tables for UiState. All three tables and the init call
 * are static, so every UiStateCalls instance hands out the same empty TreeMaps, sorted by key, and
 * the same init call.
 */
package ly.img.android.pesdk.ui.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

/**
 * State event calls of {@link UiState}. UiState holds the panel and title links and the current
 * panel id and handles no state event, so its tables are empty and its init call does nothing.
 */
public final class UiStateCalls implements CallProvider {
  /**
   * The three maps are shared, public and mutable, so an entry added to any of them would apply to
   * every instance.
   */
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
  /**
   * Ignores its listener, target and init flag, so initialising UiState runs nothing.
   */
  public static final CallProvider.StateCall initCall = (eventListener, target, initState) -> {
  };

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

  @Override
  @NonNull
  public Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public CallProvider.StateCall getInitCall() {
    return initCall;
  }
}
