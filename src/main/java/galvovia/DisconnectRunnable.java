/*
 * Starts a printer disconnect for a React Native call and settles its promise. If the module has a
 * manager whose c is set, it sets h to false and starts thread e with a DisconnectCallback wrapped
 * in S. That callback resolves the promise later. Otherwise the promise resolves at once.
 */
package galvovia;

import com.facebook.react.bridge.Promise;
import com.starmicronics.starioextension.S;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.e;

public final class DisconnectRunnable implements Runnable {
    public final RNStarPrntModule module;
    public final Promise promise;

    public DisconnectRunnable(RNStarPrntModule module, Promise promise) {
        this.module = module;
        this.promise = promise;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RNStarPrntModule moduleVar = this.module;
        // Both checks must pass: a missing manager and a manager with a null c both take the "No
        // printers connected" branch.
        if (RNStarPrntModule.getStarIoExtManager(moduleVar) != null && RNStarPrntModule.getStarIoExtManager(moduleVar).c != null) {
            StarIoExtManager manager = RNStarPrntModule.getStarIoExtManager(moduleVar);
            // The callback keeps this runnable, which gives it the module and the promise to
            // resolve once disconnection is reported.
            S callback = new S(new DisconnectCallback(this));
            manager.h = false;
            // Disconnecting runs on its own thread
            new e(manager, true, callback).start();
        } else {
            this.promise.resolve("No printers connected");
        }
    }
}
