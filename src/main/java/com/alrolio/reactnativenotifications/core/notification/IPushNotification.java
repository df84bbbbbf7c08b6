/*
 * Declares the events a push notification reacts to and its data as props, so PushNotification.get
 * can hand back either the plain class or one the application builds.
 */
package com.alrolio.reactnativenotifications.core.notification;

public interface IPushNotification {

    /**
     * A push message arrived from the push service.
     */
    void onReceived();

    /**
     * The user tapped the notification.
     */
    void onOpened();

    /**
     * JS asked to post the notification (a local notification).
     *
     * @return the id the notification was posted under, or -1 when nothing was posted.
     */
    int onPostRequest(Integer notificationId);

    PushNotificationProps asProps();
}
