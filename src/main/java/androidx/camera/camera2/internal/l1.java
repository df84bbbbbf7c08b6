/*
 * Defers one of five unrelated actions until something runs this Runnable. The constructor stores
 * a selector and a target object, and run() casts the target to the type that selector's case
 * expects, so a mismatched pair only fails, with a ClassCastException, when it runs. Selector 0
 * drains a capture session's pending list under its lock, 1 and 2 make single calls, 3 applies and
 * saves a Bundle of user data, and any other value goes to the device-controller call.
 */
package androidx.camera.camera2.internal;

import android.os.Bundle;

import com.appsflyer.internal.AFj1pSDK;
import com.stripe.bbpos.bbdevice.BBDeviceController;

/**
 * Runnable that runs one of several tasks, chosen by {@code kind}, on {@code target}.
 */
public final class l1 implements Runnable {

    /**
     * Chooses the case in run(); any value other than 0 to 3 reaches the default branch.
     */
    public final int kind;
    public final Object target;

    public l1(Object runnable, int i) {
        this.kind = i;
        this.target = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CaptureSession captureSession = (CaptureSession) this.target;
                Object obj = captureSession.a;
                // The check, processing and clear all run while holding the session's lock object,
                // so code synchronizing on the same object cannot change b between them.
                synchronized (obj) {
                    if (!captureSession.b.isEmpty()) {
                        try {
                            captureSession.n(captureSession.b);
                        } finally {
                            // Clearing in finally empties the list even when n throws, so the same
                            // entries are not handed to n again on a later run.
                            captureSession.b.clear();
                        }
                    }
                }
                break;
            case 1:
                ((androidx.camera.core.E0) this.target).a();
                break;
            case 2:
                AFj1pSDK.a((AFj1pSDK) this.target);
                break;
            case 3:
                Bundle bundle = (Bundle) this.target;
                // Skips everything when the crash-shield check on class A returns true; otherwise
                // any Throwable goes to the crash-shield handler instead of leaving run().
                if (!com.facebook.internal.instrument.crashshield.a.b(com.facebook.appevents.A.class)) {
                    try {
                        boolean booleanValue = com.facebook.appevents.A.d_3.get();
                        com.facebook.appevents.A store = com.facebook.appevents.A.a_5;
                        try {
                            // When the d_3 flag is false, a warning is logged and b() is called
                            // first, but the bundle is still applied afterward.
                            if (!booleanValue) {
                                io.sentry.android.core.SentryLogcatAdapter.w(com.facebook.appevents.A.b,
                                        "initStore should have been called before calling setUserData");
                                store.b();
                            }
                            store.d(bundle);
                            // Both stored entries are built by passing the maps e and f through
                            // I.E, after d(bundle) has updated the store.
                            store.e("com.facebook.appevents.UserDataStore.userData",
                                    com.facebook.internal.I.E(com.facebook.appevents.A.e));
                            store.e("com.facebook.appevents.UserDataStore.internalUserData",
                                    com.facebook.internal.I.E(com.facebook.appevents.A.f));
                            return;
                        } catch (Throwable th) {
                            com.facebook.internal.instrument.crashshield.a.a(com.facebook.appevents.A.class, th);
                        }
                    } catch (Throwable th2) {
                        com.facebook.internal.instrument.crashshield.a.a(com.facebook.appevents.A.class, th2);
                    }
                }
                break;
            default:
                BBDeviceController.M0((BBDeviceController) this.target);
                break;
        }
    }
}
