/*
 * Routes editor and trim state events to an AudioSourcePlayer so its playback follows the app
 * lifecycle and the mute setting. Each event in the synchronous map resolves to a StateCall with
 * id 0. That call invokes a public static method here, which casts obj and calls the matching
 * player method: PAUSE to onAppPause, RESUME to onAppResume, SHUTDOWN to onAppStop and MUTE_STATE
 * to onMuteChange. The init call goes through AudioSourceInitCall to ignoreEvent, which calls
 * nothing on the player. The main-thread and worker-thread maps are empty.
 */
package ly.img.android.pesdk.backend.decoder.sound;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

    public class $AudioSourcePlayer_EventAccessor implements CallProvider {

    private static final TreeMap<String, CallProvider.StateCall> synchronyCalls = new TreeMap<String, CallProvider.StateCall>();
    static {
        // Each event uses a different StateCall class, each built with id 0, the branch that leads
        // back to this accessor.
        synchronyCalls.put("EditorShowState.PAUSE", new ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayerCall(0));
        synchronyCalls.put("EditorShowState.RESUME", new ly.img.android.pesdk.backend.decoder.sound.AudioSourceStickerCall(0));
        synchronyCalls.put("EditorShowState.SHUTDOWN", new ly.img.android.pesdk.backend.decoder.sound.AudioSourceStopCall(0));
        synchronyCalls.put("TrimSettings.MUTE_STATE", new ly.img.android.pesdk.backend.decoder.sound.AudioSourceMuteCall(0));
    }

    /**
     * Empty, so this accessor lists no main-thread or worker-thread calls.
     */
    private static final TreeMap<String, CallProvider.StateCall> mainThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    private static final TreeMap<String, CallProvider.StateCall> workerThreadCalls = new TreeMap<String, CallProvider.StateCall>();

    /**
     * Runs at init; the path ends in ignorePlayer, so init does no more than cast obj to
     * AudioSourcePlayer.
     */
    private static CallProvider.StateCall initCall =new ly.img.android.pesdk.backend.decoder.sound.AudioSourceInitCall(0);

        // ************************************************************************ //
        // Call methods
        // ************************************************************************ //

    public static void pause(StateEventListener stateHandler, Object obj, boolean immediately) {
        // The stateHandler and immediately arguments are passed along, but none of the private
        // methods here read them.
        pausePlayer(stateHandler, obj, immediately);
    }
    public static void resume(StateEventListener stateHandler, Object obj, boolean immediately) {
        resumePlayer(stateHandler, obj, immediately);
    }
    /**
     * Reached for TrimSettings.MUTE_STATE through AudioSourceMuteCall id 0.
     */
    public static void handleMuteChange(StateEventListener stateHandler, Object obj, boolean immediately) {
        handleMute(stateHandler, obj, immediately);
    }
    public static void ignoreEvent(StateEventListener stateHandler, Object obj, boolean immediately) {
        ignorePlayer(stateHandler, obj, immediately);
    }
    public static void stop(StateEventListener stateHandler, Object obj, boolean immediately) {
        stopPlayer(stateHandler, obj, immediately);
    }

    // Call methods
    private static void pausePlayer(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        // obj must be an AudioSourcePlayer or the cast throws ClassCastException; the same holds
        // for each private method below.
        ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer) obj;

        _stateObject.onAppPause();
    }
    private static void resumePlayer(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer) obj;

        _stateObject.onAppResume();
    }
    private static void stopPlayer(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer) obj;

        _stateObject.onAppStop();
    }

    // Call methods
    private static void handleMute(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer) obj;

        _stateObject.onMuteChange();
    }

    // Call methods
    private static void ignorePlayer(ly.img.android.pesdk.backend.model.StateChecker stateHandler, Object obj, boolean immediately){
        // The cast is the only step, so an object of the wrong type still fails here even though
        // no method is called.
        ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer _stateObject = (ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer) obj;

    }
    // ************************************************************************ //
    // Automatic methods
    // ************************************************************************ //

    @NonNull
    @Override
    public Map<String, CallProvider.StateCall> getSynchronyCalls() {
        // Returns the static map itself, shared by every instance, not a copy.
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
