/*
 * Wires video, export and load events to the calls that drive a RoxVideoCompositionOperation and
 * its audio. The synchronous entries cover export start and export done, source loading, frame
 * requests, seeking, and video start and stop. The worker-thread entries cover export done, resume
 * and video list changes, and the main-thread map stays empty. EditorSaveState.EXPORT_DONE sits in
 * both maps: it triggers an immediate audio update and also a worker-side call that schedules
 * resetAction. resetAction is declared first, so it is initialised before the static blocks fill
 * the maps.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionUpdateCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayerCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceStickerCall;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceStopCall;
import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;

public final class RoxVideoCalls implements CallProvider {

    /**
     * A StateCallback rather than a StateCall. It is never placed in a map;
     * RoxVideoExportDoneDirtyAction passes it to scheduleEvent.
     */
    public final static RoxVideoResetAction resetAction = new RoxVideoResetAction();

    public final static TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();

    static {
        synchronyCalls.put(
                "EditorSaveState.EXPORT_DONE",
                new RoxVideoExportDoneAction(0)
        );
        synchronyCalls.put(
                "EditorSaveState.EXPORT_START",
                new AudioCompositionCall(1)
        );
        synchronyCalls.put(
                "LoadSettings.SOURCE",
                new AudioCompositionUpdateCall(1)
        );

        synchronyCalls.put(
                "VideoState.REQUEST_NEXT_FRAME",
                new AudioSourcePlayerCall(1)
        );

        synchronyCalls.put(
                "VideoState.SEEK_START",
                new AudioSourceStickerCall(1)
        );

        synchronyCalls.put(
                "VideoState.SEEK_STOP",
                new AudioSourceStopCall(1)
        );

        synchronyCalls.put("VideoState.VIDEO_START", new RoxVideoStartAction(0));

        synchronyCalls.put("VideoState.VIDEO_STOP", new RoxVideoStopAction(0));
    }


    public final static TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();


    public final static TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    static {
        // Uses the same key as a synchronous entry. The two maps are separate, so both calls stay
        // registered for this event.
        workerThreadCalls.put(
                "EditorSaveState.EXPORT_DONE",
                new RoxVideoExportDoneDirtyAction(0));
        workerThreadCalls.put(
                "EditorShowState.RESUME",
                new RoxVideoResumeAction(0)
        );
        workerThreadCalls.put(
                "VideoCompositionSettings.VIDEO_LIST_CHANGED",
                new RoxVideoListChangedAction(0)
        );
    }

    /**
     * Kind 0 resets the composition's parts, but only while LoadSettings.SOURCE is enabled.
     */
    public final static RoxVideoSourceAction initCall = new RoxVideoSourceAction(0);


    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    @NonNull
    public Map<String, StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    @NonNull
    public StateCall getInitCall() {
        return initCall;
    }
}
