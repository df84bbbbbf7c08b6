package ly.img.android.pesdk.backend.model.state.manager;

/**
 * This listener will be called when state is changed
 */
public interface StateChangeListener {

    /**
     * eventName identifies the state event that changed.
     */
    void onStateChanged(String eventName);

}
