/*
 * Maps overlay-related event names to the callbacks run when those events fire. Five synchronous
 * calls are registered here, the main-thread and worker-thread maps stay empty, and an
 * OverlayUpdateCall serves as the init call. Every getter returns the shared static map or object
 * itself, not a copy, so a change through one instance is seen by all of them.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class OverlayCallRegistry implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls;
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
  public static final OverlayUpdateCall initCall;

  static {
    synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    // TreeMap keeps the keys sorted as strings, so lookups and iteration follow key order, not the
    // order of these put calls.
    synchronyCalls.put("EditorSaveState.EXPORT_DONE", new OverlayCallback(0));
    synchronyCalls.put("OverlaySettings.BACKDROP", new OverlayTransformCallback(0));
    synchronyCalls.put("OverlaySettings.BLEND_MODE", new TransformRefreshCallback(0));
    synchronyCalls.put("OverlaySettings.INTENSITY", new TransformUpdateCallback(0));
    synchronyCalls.put("OverlaySettings.STATE_REVERTED", new OverlayResetCallback());

    mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();
    // The init call checks the same five event names that are registered above.
    initCall = new OverlayUpdateCall();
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
