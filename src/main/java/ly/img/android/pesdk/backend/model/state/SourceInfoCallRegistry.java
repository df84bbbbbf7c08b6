/*
 * Supplies the event-to-call tables for TransformSettings through the CallProvider getters. Its
 * one entry, in the main-thread table, maps LoadState.SOURCE_INFO to TransformStateListener(0),
 * which resets the transform settings to the loaded image. The synchronous and worker tables are
 * empty. The init call, TransformSourceInfoListener(0), does the same reset by posting
 * TransformSourceInfoTask to the main thread when the source-info event is enabled.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The CallProvider for {@link TransformSettings}.
 */
public final class SourceInfoCallRegistry implements CallProvider {
  /**
   * These static tables are returned by the getters as they are, so every instance of the provider
   * shares the same maps.
   */
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();
  public static final TransformSourceInfoListener initCall = new TransformSourceInfoListener(0);

  static {
    mainThreadCalls.put("LoadState.SOURCE_INFO", new TransformStateListener(0));
  }

  // Resets the transform settings to the loaded source.
  public static final class TransformSourceInfoTask extends ThreadUtils.ThreadTask {
    private final TransformSettings transformSettings;
    private final StateEventListener manager;

    public TransformSourceInfoTask(TransformSettings transformSettings, StateEventListener manager) {
      this.transformSettings = transformSettings;
      this.manager = manager;
    }

    @Override
    public void run() {
      // LoadState is read from the manager when the task runs, not when it is created.
      transformSettings.resetToImage(manager.getStateByClass(LoadState.class));
    }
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
