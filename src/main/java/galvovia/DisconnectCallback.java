/*
 * Reacts to the printer connection library's disconnect notice. When onDisconnected fires, it
 * clears field a on the module's StarIoExtManager while holding that manager's t_2 lock. It then
 * resolves the promise of the DisconnectRunnable that created it with "Printer Disconnected".
 */
package galvovia;

import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;

public final class DisconnectCallback implements IConnectionCallback {
    public final DisconnectRunnable runnable;

    public DisconnectCallback(DisconnectRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Connect results are ignored; this callback only acts on disconnection.
     */
    @Override // com.starmicronics.starioextension.IConnectionCallback
    public final void a(IConnectionCallback.ConnectResult connectResult) {
    }

    @Override // com.starmicronics.starioextension.IConnectionCallback
    public final void onDisconnected() {
        DisconnectRunnable disconnectRunnable = this.runnable;
        StarIoExtManager manager = RNStarPrntModule.getStarIoExtManager(disconnectRunnable.module);
        // Cleared while holding the manager's lock
        synchronized (manager.t_2) {
            manager.a = null;
        }
        disconnectRunnable.promise.resolve("Printer Disconnected");
    }
}
