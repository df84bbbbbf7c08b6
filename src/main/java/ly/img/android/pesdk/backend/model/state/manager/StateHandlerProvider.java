package ly.img.android.pesdk.backend.model.state.manager;

import org.jetbrains.annotations.NotNull;

/**
 * Implement this interface on the provider side.
 *
 */
public interface StateHandlerProvider {
    /**
     * Returns the StateHandler
     *
     * @return the StateHandler
     */
    @NotNull
    StateHandler getStateHandler();
}
