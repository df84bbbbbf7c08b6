package ly.img.android.pesdk.backend.model.state.manager;

import ly.img.android.pesdk.ui.activity.StateHandlerHolder;

import org.jetbrains.annotations.NotNull;

/**
 * Use this Interface to connect a StateHandler
 *
 */
public interface StateHandlerAware extends StateHandlerHolder {
    /**
     * Connects the StateHandler that this holder should use from now on. The StateHandler must not
     * be null.
     */
    void setStateHandler(@NotNull StateHandler stateHandler);
}
