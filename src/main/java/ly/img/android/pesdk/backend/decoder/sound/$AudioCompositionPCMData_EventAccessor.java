/*
 * Maps state events to calls on an AudioCompositionPCMData so the state handler can clear its
 * unused PCM cache. The VIDEO_REMOVED event goes through AudioCompositionCall id 0 to
 * clearPcmCache, which clears without a check. The init call goes through
 * AudioCompositionUpdateCall id 0 to clearCacheOnVideoRemoved, which clears only if that event is
 * enabled. Only the synchronous map has an entry; the main-thread and worker-thread maps stay
 * empty.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

    public class $AudioCompositionPCMData_EventAccessor implements CallProvider {

    /**
     * Static and shared by every accessor instance; the key has to match the event name the
     * handler reports for the entry to be found.
     */
    private static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    static {
        synchronyCalls.put("VideoCompositionSettings.VIDEO_REMOVED", new ly.img.android.pesdk.backend.decoder.sound.AudioCompositionCall(0));
    }

    private static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    private static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    /**
     * Runs at init; its path ends in clearCacheIfVideoRemoved, so at that point the cache is only
     * cleared if VIDEO_REMOVED is enabled.
     */
    private static CallProvider.StateCall initCall =new ly.img.android.pesdk.backend.decoder.sound.AudioCompositionUpdateCall(0);

        // ************************************************************************ //
        // Call methods
        // ************************************************************************ //

    public static void clearCacheOnVideoRemoved(StateEventListener stateHandler, Object obj, boolean immediately) {
        // Delegates to the variant that checks VIDEO_REMOVED before clearing.
        clearCacheIfVideoRemoved(stateHandler, obj, immediately);
    }
    public static void clearPcmCache(StateEventListener stateHandler, Object obj, boolean immediately) {
        // Delegates to the variant that clears without any check.
        clearUnusedCache(stateHandler, obj, immediately);
    }

    // Call methods
    private static void clearUnusedCache(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        // obj must be an AudioCompositionPCMData or the cast throws ClassCastException.
        ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData) obj;

        _stateObject.clearUnusedPcmCache();
    }

    private static void clearCacheIfVideoRemoved(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData) obj;

        // On the init path this flag alone decides whether anything is cleared.
        if(stateHandler.isEnabled("VideoCompositionSettings.VIDEO_REMOVED")){
            _stateObject.clearUnusedPcmCache();
        }
    }
    // ************************************************************************ //
    // Automatic methods
    // ************************************************************************ //

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getSynchronyCalls() {
        // Returns the static map itself, not a copy.
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public CallProvider.StateCall getInitCall() {
        return initCall;
    }

}
