/*
 * Notification drawer variant whose b() override runs the superclass step first and then removes
 * all notifications through the shared WixNotificationManager instance.
 */
package com.alrolio.notifications;

import android.content.Context;

public final class NotificationDrawer extends com.alrolio.reactnativenotifications.core.notificationdrawer.c {
    public NotificationDrawer(Context context) {
        super(context);
    }

    @Override
    public final void b() {
        super.b();
        WixNotificationManager.Companion.getInstance().removeAllNotifications();
    }
}
