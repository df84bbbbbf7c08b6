// Stand-in for the merchant SDK's analytics kit over Firebase Analytics (an analytics service, not served): keeps the user properties and the events it was given, in order.
package com.fenvevo.analyticskit;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    public final Context context;
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public final List<String> events = new ArrayList<>();

    public FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public void setUserProperty(String propertyName, String value) {
        userProperties.put(propertyName, value);
    }

    public void trackEvent(String analyticsEvent, Bundle params) {
        events.add(analyticsEvent);
    }
}
