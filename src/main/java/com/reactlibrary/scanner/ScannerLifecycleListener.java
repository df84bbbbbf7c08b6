/*
 * Ties an RCTScannerView's scanner to React host lifecycle events: pause acts on the scanner only
 * when its flag u is set, resume calls the view's resumeScanner, and destroy does nothing.
 */
package com.reactlibrary.scanner;

import com.facebook.react.bridge.LifecycleEventListener;

public final class ScannerLifecycleListener implements LifecycleEventListener {
    public final RCTScannerView view;

    public ScannerLifecycleListener(RCTScannerView rCTScannerView) {
        this.view = rCTScannerView;
    }

    @Override // com.facebook.react.bridge.LifecycleEventListener
    public final void onHostDestroy() {
    }

    @Override // com.facebook.react.bridge.LifecycleEventListener
    public final void onHostPause() {
        com.budiyev.android.codescanner.a scanner = this.view.scanner;
        // With u set, b() always runs, after the A-guarded steps below.
        if (scanner.u) {
            if (scanner.A && scanner.u && scanner.A) {
                // Callback f is removed from e before j(false), and both run only when A is set.
                scanner.e.removeCallback(scanner.f);
                scanner.j(false);
            }
            scanner.b();
        }
    }

    @Override // com.facebook.react.bridge.LifecycleEventListener
    public final void onHostResume() {
        this.view.resumeScanner();
    }
}
