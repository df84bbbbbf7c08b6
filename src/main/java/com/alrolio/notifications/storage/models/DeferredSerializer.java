/*
 * Holds a receiver and defers a call on it until invoke, which picks the static helper from the
 * id.
 */
package com.alrolio.notifications.storage.models;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.PolymorphicSerializer;

public final class DeferredSerializer implements Function0 {
    public final int $id;
    public final Object receiver;

    public DeferredSerializer(Object receiver, int id) {
        this.$id = id;
        this.receiver = receiver;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Id 0 needs a WixNotificationPayload receiver; any other id needs a
        // PolymorphicSerializer, or the cast throws ClassCastException.
        switch (this.$id) {
            case 0:
                return WixNotificationPayload.computeSparseStringDescription((WixNotificationPayload) this.receiver);
            default:
                return PolymorphicSerializer.a((PolymorphicSerializer) this.receiver);
        }
    }
}
