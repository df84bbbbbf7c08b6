/*
 * Wraps the notification's data bundle and reads its title and body, trying the gcm.notification
 * key before the plain one.
 */
package com.alrolio.reactnativenotifications.core.notification;

import android.os.Bundle;

/**
 * The data of one push notification, as the push service delivered it.
 */
public class PushNotificationProps {

    protected Bundle mBundle;

    public PushNotificationProps(Bundle bundle) {
        mBundle = bundle;
    }

    public String getTitle() {
        return getBundleStringFirstNotNull("gcm.notification.title", "title");
    }

    public String getBody() {
        return getBundleStringFirstNotNull("gcm.notification.body", "body");
    }

    public Bundle asBundle() {
        // Each call returns a shallow clone, so keys put into the result do not change these
        // props.
        return (Bundle) mBundle.clone();
    }

    protected PushNotificationProps copy() {
        return new PushNotificationProps((Bundle) mBundle.clone());
    }

    private String getBundleStringFirstNotNull(String key1, String key2) {
        String result = mBundle.getString(key1);
        // An empty string under the first key is kept; only a missing or null value falls back to
        // the second key.
        return result == null ? mBundle.getString(key2) : result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        for (String key : mBundle.keySet()) {
            // Each key=value pair is followed by a comma and a space, including the last one.
            sb.append(key).append("=").append(mBundle.get(key)).append(", ");
        }
        return sb.toString();
    }
}
