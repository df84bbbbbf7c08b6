/*
 * Adapts a two-argument Kotlin function so that a software update result or error is passed,
 * together with a React Native promise, to StripePosModule.handleSoftwareUpdate.
 */
package com.dorterel;

import com.facebook.react.bridge.Promise;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;

import kotlin.jvm.functions.Function2;

public final class SoftwareUpdateCallback implements Function2 {
    public final Promise promise;

    public SoftwareUpdateCallback(Promise promise) {
        this.promise = promise;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object update, Object error) {
        // The casts fail with ClassCastException before the handler runs if a non-null argument
        // has another type.
        return StripePosModule.handleSoftwareUpdate(this.promise, (ReaderSoftwareUpdate) update, (TerminalException) error);
    }
}
