/*
 * Contract for tracking whether the device is online: start it, query its state, and register
 * callbacks for changes.
 */
package wix.com.mediamanager.network.state;

public interface NetworkStateProvider {

    void start();

    boolean isStarted();

    boolean isOnline();

    void addOnlineStateCallback(OnlineStateCallback onlineStateCallback);

    interface OnlineStateCallback {
        void onNetworkStateChanged(boolean isOnline);
    }
}
