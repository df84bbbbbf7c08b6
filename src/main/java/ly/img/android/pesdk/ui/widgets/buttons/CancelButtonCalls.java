/*
 * Registers, as shared static tables, the state calls that a cancel button reacts to, keyed by
 * state event name. Only the main-thread table is filled, in the static block. The synchrony and
 * worker-thread tables stay empty. Every getter returns the same static instance, so all providers
 * of this class share one set of maps and one init call.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.operator.graphics.RoxSharpnessAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoStartAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoStopAction;
import ly.img.android.pesdk.ui.panels.IndexedToolCall;

/**
 * The key strings are compared as plain text by the TreeMap, so a misspelled event name simply
 * never matches.
 */
public final class CancelButtonCalls implements CallProvider {

    /**
     * The callback that CancelButtonUpdateTask passes to the state listener; a single instance is
     * shared by every cancel button.
     */
    public final static CancelButtonUpdater updater = new CancelButtonUpdater();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    /**
     * Left empty, so getWorkerThreadCalls yields a map with no entries.
     */
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    static {

        //MainThread Calls
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new RoxSharpnessAction(2));
        // A later put with the same key would replace the earlier call, so each event name maps to
        // exactly one call.
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new IndexedToolCall(1));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new RoxVideoStartAction(2));

    }

    public final static RoxVideoStopAction initCall = new RoxVideoStopAction(2);

    @NonNull
    @Override
    public StateCall getInitCall() {
        // Returns the shared static instance rather than a new call per request.
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, StateCall> getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
