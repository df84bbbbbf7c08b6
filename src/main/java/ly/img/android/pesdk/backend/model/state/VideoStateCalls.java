/*
 * Routes dispatched state event names to one VideoStateCall each, whose kind number picks the
 * VideoState method to run. All five events sit in the synchronous map, and the main-thread and
 * worker maps stay empty. invoke casts the target to VideoState, so this provider may only serve
 * that class. The init call, kind 0, is kept out of the table and decides from the listener which
 * earlier events to replay.
 */
package ly.img.android.pesdk.backend.model.state;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Event table of the video state: a new source selects the video again (its duration is fetched
 * anew), a changed trim range moves the playback range, and a pause/resume of the editor holds or
 * lets run the playback clock. The init call catches up on a source and a trim range set before
 * the state was registered.
 */
public final class VideoStateCalls implements CallProvider {
  public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<>();
  public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<>();
  /**
   * Kind 0 appears nowhere in the table and is reached only through getInitCall.
   */
  public static final VideoStateCall initCall = new VideoStateCall(0);

  static {
    synchronyCalls.put("LoadState.SOURCE_INFO", new VideoStateCall(1));
    synchronyCalls.put("TrimSettings.START_TIME", new VideoStateCall(2));
    // Start and end share kind 2, because either bound changing recomputes the whole playback
    // range, so one call serves both.
    synchronyCalls.put("TrimSettings.END_TIME", new VideoStateCall(2));
    synchronyCalls.put("EditorShowState.PAUSE", new VideoStateCall(3));
    synchronyCalls.put("EditorShowState.RESUME", new VideoStateCall(4));
  }

  /** Kind 0 is the init call, 1 the new source, 2 the trim range, 3 pause, 4 resume. */
  public static final class VideoStateCall implements CallProvider.StateCall {
    public final int kind;

    public VideoStateCall(int kind) {
      this.kind = kind;
    }

    @Override
    public void invoke(@NonNull StateEventListener eventListener, @NonNull Object target, boolean initState) {
      VideoState videoState = (VideoState) target;
      switch (kind) {
        case 0:
          // Each catch-up step runs only when the listener reports its event as enabled, so a
          // state registered before any source was set skips selectVideo.
          if (eventListener.isEnabled("LoadState.SOURCE_INFO")) {
            videoState.selectVideo();
          }
          // The two trim checks are joined with or, so updatePlaybackRange runs once even when
          // both bounds were set before registration.
          if (eventListener.isEnabled("TrimSettings.START_TIME") || eventListener.isEnabled("TrimSettings.END_TIME")) {
            videoState.updatePlaybackRange();
          }
          return;
        case 1:
          videoState.selectVideo();
          return;
        case 2:
          videoState.updatePlaybackRange();
          return;
        default:
          // Every kind other than 0, 1 and 2 lands here, and only kind 3 passes true, so kind 4
          // clears the paused flag.
          videoState.setPaused(kind == 3);
          // The playback time is updated after the flag in both cases, so the update runs with the
          // new paused value already set.
          videoState.updatePlaybackTime();
      }
    }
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
