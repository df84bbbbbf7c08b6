/*
 * One target object serves two callbacks. onSuccess casts the target to an SMS start action and
 * forwards it with the task result to the receiver module's callback invoker. The other override
 * uses the target as a Sentry gesture listener.
 */
package com.alrolio.nativecomponents.smsreceiver;

import com.google.android.gms.tasks.OnSuccessListener;

import io.sentry.P;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.android.core.internal.gestures.d;
import io.sentry.f1;

// Shared callback: the target is either a Sentry gesture listener or an SMS start action.
public final class SmsReceiverSuccessListener implements OnSuccessListener, f1 {
    /**
     * Each cast happens only when its callback fires, so a target of the wrong type fails at that
     * moment and not at construction.
     */
    public final Object target;

    public SmsReceiverSuccessListener(Object target) {
        this.target = target;
    }

    @Override
    public void d(P scope) throws Exception {
        SentryGestureListener listener = (SentryGestureListener) this.target;
        scope.C(new d(listener, scope));
    }

    @Override
    public void onSuccess(Object obj) {
        SMSReceiverModule.invokeCallback((SmsReceiverStartAction) this.target, obj);
    }
}
