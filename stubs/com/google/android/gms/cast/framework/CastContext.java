// Stand-in for Google Cast's CastContext: there is no Cast framework here; the shared instance cannot be made.
package com.google.android.gms.cast.framework;

public class CastContext {
    private CastContext() {
    }

    public static CastContext getSharedInstance() {
        throw new IllegalStateException("Google Cast is not available");
    }
}
