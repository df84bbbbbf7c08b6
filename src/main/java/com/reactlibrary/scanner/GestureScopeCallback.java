/*
 * Adapts a gesture listener to a Sentry ScopeCallback: the listener is kept as a plain Object, and
 * run hands it with the given Scope to SentryGestureListener.b.
 */
package com.reactlibrary.scanner;

import com.stripe.stripeterminal.io.sentry.Scope;
import com.stripe.stripeterminal.io.sentry.ScopeCallback;
import com.stripe.stripeterminal.io.sentry.android.core.internal.gestures.SentryGestureListener;

public final class GestureScopeCallback implements ScopeCallback {
    public final Object listener;

    public GestureScopeCallback(Object obj) {
        this.listener = obj;
    }

    @Override // com.stripe.stripeterminal.io.sentry.ScopeCallback
    public void run(Scope scope) {
        // A listener of any other type fails here with ClassCastException, not at construction.
        SentryGestureListener.b((SentryGestureListener) this.listener, scope);
    }
}
