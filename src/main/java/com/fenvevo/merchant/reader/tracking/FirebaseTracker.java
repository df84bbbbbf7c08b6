/*
 * Extends an analytics base class and checks user property names and event names against fixed
 * allowlists before delegating to the superclass. An unlisted property throws
 * IllegalStateException and an unlisted event throws IllegalArgumentException, so nothing reaches
 * the base class for such names. Values and params pass through unchecked.
 */
package com.fenvevo.merchant.reader.tracking;

import android.content.Context;
import android.os.Bundle;

import com.fenvevo.analyticskit.FirebaseAnalytics;

/**
 * Make sure that the event names and user properties are valid.
 * There are limits on Firebase side, should use those values with caution.
 */

public class FirebaseTracker extends FirebaseAnalytics implements AnalyticsTracker {

    public FirebaseTracker(Context context) {
        super(context);
    }

    @Override
    public void setUserProperty(String propertyName, String value) {
        // Matching is exact and case-sensitive; "country_code" reaches super.setUserProperty, but
        // "Country_Code" throws, and a null name throws NullPointerException from the switch.
        switch (propertyName) {

            case "country_code":
            case "currency_code":
            case "mcc":
            case "products_count":
                break;

            default:
                throw new IllegalStateException("Invalid Firebase user property: "
                        + propertyName +
                        ". Do NOT add another property without public discussion, there is limit of 25 properties and they cannot be deleted");
        }
        String message = "Sending Firebase user property: " + propertyName + " with value: " + value;
        super.setUserProperty(propertyName, value);
    }

    @Override
    public void trackEvent(String analyticsEvent, Bundle params) {
        // Seven event names are accepted; any other name, including a misspelled one, fails before
        // params are looked at.
        switch (analyticsEvent) {
            case "reader_setup":
            case "reader_monitoring":
            case "app_monitoring":
            case "air_bluetooth_reset":
            case "reader_checkout":
            case "reader_troubleshooting":
            case "reader_compatibility":
                break;

            default:
                throw new IllegalArgumentException("Invalid Firebase event name: "
                        + analyticsEvent +
                        ". Do NOT add another event without public discussion, number of events are limited and they cannot be deleted");
        }
        super.trackEvent(analyticsEvent, params);
    }

}
