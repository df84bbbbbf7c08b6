/*
 * Holds fixed tables that map event names to StateCall objects, one table per dispatch group
 * (synchronous, main thread, worker thread), plus one init call. All of these are static and
 * filled once in the static initializer, so every instance shares them. The getters return these
 * map objects themselves, not copies, so a caller that changes a map changes it for all instances.
 * The worker-thread table stays empty.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.layer.BackgroundStateBinder;
import ly.img.android.pesdk.backend.layer.EditorStateBinder;
import ly.img.android.pesdk.backend.layer.FocusEnableCallback;
import ly.img.android.pesdk.backend.layer.FocusHistoryCallback;
import ly.img.android.pesdk.backend.layer.FocusResetCallback;
import ly.img.android.pesdk.backend.layer.FocusShowCallback;
import ly.img.android.pesdk.backend.layer.FrameHideCallback;
import ly.img.android.pesdk.backend.layer.FrameRefreshCallback;
import ly.img.android.pesdk.backend.layer.FrameResetCallback;
import ly.img.android.pesdk.backend.layer.FrameShowCallback;
import ly.img.android.pesdk.backend.layer.FrameUpdateCallback;
import ly.img.android.pesdk.backend.layer.ImageRectCallback;
import ly.img.android.pesdk.backend.layer.LayerStateBinder;
import ly.img.android.pesdk.backend.layer.ViewStateBinder;
import ly.img.android.pesdk.backend.model.CallProvider;

/**
 * Registers the state event calls of the sprite duration panel, grouped by the thread they are dispatched on.
 */
public final class SpriteDurationCallRegistry implements CallProvider {
  /**
   * One listener instance shared by all instances of this class.
   */
  public static final SpriteDurationSettingsListener settingsListener = new SpriteDurationSettingsListener();

  /**
   * A TreeMap keeps its keys in sorted string order, so iteration follows the key names, not the
   * order of the put calls.
   */
  public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

  public static final TreeMap<String, StateCall> mainThreadCalls;

  public static final TreeMap<String, StateCall> workerThreadCalls;
  public static final FrameUpdateCallback initCall;

  static {
    synchronyCalls.put("SpriteLayer.END_TIME", new FrameShowCallback(3));
    synchronyCalls.put("SpriteLayer.START_TIME", new FrameHideCallback(3));
    synchronyCalls.put("TrimSettings.END_TIME", new BackgroundStateBinder(3));
    synchronyCalls.put("TrimSettings.START_TIME", new FrameResetCallback(3));
    synchronyCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", new ImageRectCallback(3));
    synchronyCalls.put("VideoCompositionSettings.VIDEO_START_TIME", new FocusShowCallback(3));
    // VideoState.VIDEO_START and VIDEO_STOP are keys here and again in mainThreadCalls, and each
    // table has its own call object for them.
    synchronyCalls.put("VideoState.VIDEO_START", new ViewStateBinder(3));
    synchronyCalls.put("VideoState.VIDEO_STOP", new FocusHistoryCallback(3));
    mainThreadCalls = new TreeMap<>();
    // HISTORY_CREATED is the only main-thread entry built with 2 instead of 3.
    mainThreadCalls.put("HistoryState.HISTORY_CREATED", new FocusResetCallback(2));
    mainThreadCalls.put("HistoryState.REDO", new FocusEnableCallback(3));
    mainThreadCalls.put("HistoryState.UNDO", new EditorStateBinder(3));
    mainThreadCalls.put("VideoState.VIDEO_START", new FrameRefreshCallback(3));
    mainThreadCalls.put("VideoState.VIDEO_STOP", new LayerStateBinder(3));
    workerThreadCalls = new TreeMap<>();
    // Created once here, so getInitCall returns this same object every time.
    initCall = new FrameUpdateCallback(2);
  }

  @Override
  public final
  @NonNull
  Map<String, CallProvider.StateCall> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  public final
  @NonNull
  Map<String, CallProvider.StateCall> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public final
  @NonNull
  Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
    return workerThreadCalls;
  }

  @Override
  public final
  @NonNull
  CallProvider.StateCall getInitCall() {
    return initCall;
  }
}
