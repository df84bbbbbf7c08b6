/*
 * Zero-argument Kotlin supplier that returns the shared WixNotificationManager instance on each
 * call.
 */
package com.alrolio.notifications;

import kotlin.jvm.functions.Function0;

public final class NotificationManagerProvider implements Function0 {
    @Override
    public final Object invoke() {
        return WixNotificationManager.Companion.getInstance();
    }
}
