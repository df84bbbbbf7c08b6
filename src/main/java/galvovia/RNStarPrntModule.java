/*
 * Bridges JS calls to a Star printer connection. connect builds a StarIoExtManager on a background
 * thread, stores it in the starIoExtManager field and settles the promise from the manager's
 * connect callback. disconnect hands the module and the promise to a DisconnectRunnable on another
 * new thread. The stored manager is the only state shared between these threads, and the static
 * getStarIoExtManager accessor exposes it outside the class.
 */
package galvovia;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.starmicronics.starioextension.IConnectionCallback;
import com.starmicronics.starioextension.StarIoExtManager;

/**
 * The "RNStarPrnt" module: connects to a Star printer through a StarIoExtManager and disconnects
 * from it. Connecting and disconnecting run on their own threads and settle the JS promise.
 */
public class RNStarPrntModule extends ReactContextBaseJavaModule {
    /**
     * Kept so each connect thread can hand the context to the StarIoExtManager constructor.
     */
    private final ReactApplicationContext reactContext;
    /**
     * The manager of the last connect attempt. It is null until connect first runs and is set
     * before that attempt's connection result is known.
     */
    private StarIoExtManager starIoExtManager;

    public RNStarPrntModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNStarPrnt";
    }

    /**
     * Static accessor to the private manager field for code that holds a module; it returns null
     * before the first connect.
     */
    public static StarIoExtManager getStarIoExtManager(RNStarPrntModule module) {
        return module.starIoExtManager;
    }

    /**
     * portName as StarIO names it ("TCP:host", "BT:name", ...); emulation "StarPRNT", "StarLine",
     * "StarGraphic" or "EscPos" picks the port settings.
     */
    @ReactMethod
    public void connect(final String portName, final String emulation, final Boolean hasBarcodeReader, final Promise promise) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When a manager exists and its c is non-null, the promise resolves with the
                // connected message and no new manager is made.
                if (starIoExtManager != null && starIoExtManager.c != null) {
                    promise.resolve("Printer Connected");
                    return;
                }
                // StarPRNT and StarLine pass empty port settings, and any other emulation string,
                // e.g. "EscPos", is passed on as the settings itself. A null emulation fails both
                // tests, so null is passed.
                String portSettings = "StarPRNT".equals(emulation) || "StarLine".equals(emulation) ? "" : emulation;
                StarIoExtManager manager = new StarIoExtManager(portName, portSettings, 10000, reactContext);
                manager.setListener(new NoOpIoExtensionListener());
                // The manager is stored before connect finishes, so a later connect call finds it
                // even when this attempt fails; the check above then depends only on its c.
                starIoExtManager = manager;
                manager.connect(new IConnectionCallback() {
                    @Override
                    public void a(ConnectResult connectResult) {
                        // AlreadyConnected resolves the same way as Success; every other result
                        // rejects with CONNECT_ERROR.
                        if (connectResult == ConnectResult.Success || connectResult == ConnectResult.AlreadyConnected) {
                            promise.resolve("Printer Connected");
                        } else {
                            promise.reject("CONNECT_ERROR", "Error Connecting to the printer");
                        }
                    }

                    @Override
                    public void onDisconnected() {
                    }
                });
            }
        }).start();
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        // Returns at once; the promise is handed, together with this module, to a
        // DisconnectRunnable on a new thread.
        new Thread(new DisconnectRunnable(this, promise)).start();
    }
}
