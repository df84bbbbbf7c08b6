// Stand-in for the merchant card-reader SDK's analytics-tracker interface (not served).
package com.fenvevo.merchant.reader.tracking;

import android.os.Bundle;

public interface AnalyticsTracker {
    void setUserProperty(String propertyName, String value);

    void trackEvent(String analyticsEvent, Bundle params);
}
