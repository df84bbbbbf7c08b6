/*
 * Binds an SMS receiver module and a promise into a one-argument Kotlin callback that passes its
 * Void result, together with both values, to the module's start-listening success handler.
 */
package com.alrolio.nativecomponents.smsreceiver;

import com.facebook.react.bridge.Promise;

import kotlin.jvm.functions.Function1;

public final class SmsReceiverStartAction implements Function1 {
    public final SMSReceiverModule module;

    public final Promise promise;

    public SmsReceiverStartAction(SMSReceiverModule module, Promise promise) {
        this.module = module;
        this.promise = promise;
    }

    @Override
    public final Object invoke(Object obj) {
        return SMSReceiverModule.startListeningSuccess(this.module, this.promise, (Void) obj);
    }
}
