/*
 * Maps frame-related state events to kind 0 of seven callback classes, all run synchronously; the
 * main-thread and worker-thread tables stay empty. The init call, FrameSettingsCallback kind 0,
 * checks which of these same events are enabled. It calls scheduleUpdate for the first group and
 * updateFrame for the second. The static maps are shared by every instance.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;

public final class FrameLayerCalls implements CallProvider {
    public static final FrameSettingsCallback initCall;
    public static final TreeMap<String, CallProvider.StateCall> mainThreadCalls;
    public static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, CallProvider.StateCall> workerThreadCalls;

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    static {
        // Among the shown classes, FrameRefreshCallback and FrameShowCallback kind 0 call
        // updateFrame, matching the init call's second group. FrameHideCallback,
        // FrameUpdateCallback and FrameResetCallback kind 0 call scheduleUpdate, matching its
        // first group. Each of them skips headless renderers.
        synchronyCalls.put("EditorSaveState.EXPORT_DONE", new FrameRefreshCallback(0));
        synchronyCalls.put("FrameSettings.FRAME_CONFIG", new LayerStateBinder(0));
        synchronyCalls.put("FrameSettings.FRAME_OPACITY", new FrameUpdateCallback(0));
        synchronyCalls.put("FrameSettings.FRAME_SCALE", new FrameShowCallback(0));
        synchronyCalls.put("TransformSettings.ASPECT", new FrameHideCallback(0));
        synchronyCalls.put("TransformSettings.CROP_RECT", new BackgroundStateBinder(0));
        synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", new FrameResetCallback(0));
        mainThreadCalls = new TreeMap<>();
        workerThreadCalls = new TreeMap<>();
        initCall = new FrameSettingsCallback(0);
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public final Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @Override
    @NonNull
    public final CallProvider.StateCall getInitCall() {
        return initCall;
    }
}
