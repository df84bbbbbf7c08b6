/*
 * Contract for a registry of state callbacks: three maps from event name to StateCall, grouped by
 * where they run (synchronously, on a worker thread, on the main thread), plus one init call.
 */
package ly.img.android.pesdk.backend.model;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

import org.jetbrains.annotations.NotNull;

public interface CallProvider {
  @NotNull
  Map<String, StateCall> getSynchronyCalls();

  @NotNull
  Map<String, StateCall> getWorkerThreadCalls();

  @NotNull
  Map<String, StateCall> getMainThreadCalls();

  @NotNull
  StateCall getInitCall();

  /**
   * Each StateCall receives the listener, the target object (which implementations cast to their
   * layer type) and a flag marking an initial-state call.
   */
  interface StateCall {
    void invoke(@NotNull StateEventListener eventListener, @NotNull Object target, boolean initState);
  }

}
