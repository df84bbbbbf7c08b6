/*
 * Supplies the state handler with three fixed event tables and an init call. Only the synchronous
 * table has an entry, pairing the editor pause event with one shared RenderingCallback; the
 * main-thread and worker tables stay empty.
 */
package ly.img.android.opengl.egl;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Event table of the GL surface view: a pause of the editor clears its state flag (RenderingCallback
 * kind 0, run at once); the init call hands a pause sent before the view was registered to the same
 * call as an initial pass.
 */
public final class GLSurfaceViewCalls implements CallProvider {
  /**
   * Static and shared: each getter returns these same map instances to every caller, so a change
   * made through one provider is seen by all.
   */
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
  public static final RenderingCallback pauseCall = new RenderingCallback(0);
  public static final CallProvider.StateCall initCall = new CallProvider.StateCall() {
    @Override
    public void invoke(@NonNull StateEventListener eventListener, @NonNull Object target, boolean initState) {
      // Runs the pause call only when that event is enabled for the listener, and passes true as
      // the init flag.
      if (eventListener.isEnabled("EditorShowState.PAUSE")) {
        pauseCall.invoke(eventListener, target, true);
      }
    }
  };

  static {
    // Filled once when the class loads, before any getter can return the map.
    synchronyCalls.put("EditorShowState.PAUSE", pauseCall);
  }

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @NonNull
  @Override
  public Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @NonNull
  @Override
  public CallProvider.StateCall getInitCall() {
    return initCall;
  }
}
