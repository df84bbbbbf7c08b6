// Stand-in for StarIO Extension's connection-callback relay (Star printer SDK, not served), shrunk to S: hands results on to the wrapped callback.
package com.starmicronics.starioextension;

public final class S implements IConnectionCallback {
    private final IConnectionCallback callback;

    public S(IConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(ConnectResult connectResult) {
        callback.a(connectResult);
    }

    @Override
    public void onDisconnected() {
        callback.onDisconnected();
    }
}
