/*
 * Maps state event names to the calls that a video composition settings object receives when those
 * events are dispatched. Both entries are synchronous calls, and the main-thread and worker maps
 * stay empty, so nothing is posted to another thread. The init call is a
 * VideoCompositionCallListener built with the same argument as the one registered for the source
 * info event.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

/**
 * Event table of the video composition settings: a new source marks the part list dirty, the
 * source info (and the init call) syncs the parts with the loaded video.
 */
public final class VideoCompositionSettingsCalls implements CallProvider {
  /**
   * The three maps are public, static and shared by every instance, so a put from anywhere changes
   * the table for all objects registered through this provider.
   */
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
  public static final VideoCompositionCallListener initCall = new VideoCompositionCallListener(0);

  static {
    // Only the key string links each call to its event, so an event name changed at the
    // dispatching side must be changed here too, or the call is never reached.
    synchronyCalls.put("LoadSettings.SOURCE", new VideoCompositionStateListener(0));
    synchronyCalls.put("LoadState.SOURCE_INFO", new VideoCompositionCallListener(0));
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
