/*
 * Registers, as shared static tables, the state calls for the text variant of the cancel button,
 * keyed by state event name. The static block fills only the main-thread table. The synchrony and
 * worker-thread tables stay empty. Each getter returns the same static object, so every instance
 * shares these maps and the single init call. CancelTextButtonUpdateTask uses the updater field as
 * its callback.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoExportDoneAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoListChangedAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoResumeAction;
import ly.img.android.pesdk.backend.operator.graphics.RoxVideoSourceAction;

public final class CancelTextButtonCalls implements CallProvider {

    /**
     * Shared visibility callback; CancelTextButtonUpdateTask passes it to scheduleEvent.
     */
    public final static CancelTextButtonVisibilityUpdater updater = new CancelTextButtonVisibilityUpdater();
    public static final TreeMap<String, StateCall> synchronyCalls = new TreeMap<>();
    public static final TreeMap<String, StateCall> mainThreadCalls = new TreeMap<>();
    /**
     * Stays empty, so no calls run on a worker thread for this button.
     */
    public static final TreeMap<String, StateCall> workerThreadCalls = new TreeMap<>();

    static {

        //MainThread Calls
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", new RoxVideoExportDoneAction(2));
        // Keys must match the state event names exactly, since TreeMap lookups compare the
        // strings.
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new RoxVideoListChangedAction(2));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", new RoxVideoResumeAction(2));

    }

    /**
     * One static init call shared by every instance; getInitCall never creates a new one.
     */
    public final static RoxVideoSourceAction initCall = new RoxVideoSourceAction(2);

    @NonNull
    @Override
    public StateCall getInitCall() {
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
