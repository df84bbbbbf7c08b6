/*
 * Lets code reach a state handler without knowing the holder's concrete type.
 */
package ly.img.android.pesdk.ui.activity;

/**
 * Anything that holds a state handler.
 */
public interface StateHandlerHolder {
    ly.img.android.pesdk.backend.model.state.manager.StateHandler getStateHandler();
}
