// Stand-in for StarIO Extension's IConnectionCallback (Star printer SDK, not served), under the names the app's code uses.
package com.starmicronics.starioextension;

public interface IConnectionCallback {
    enum ConnectResult {
        Success,
        Failure,
        AlreadyConnected
    }

    /** Result of a connect. */
    void a(ConnectResult connectResult);

    void onDisconnected();
}
