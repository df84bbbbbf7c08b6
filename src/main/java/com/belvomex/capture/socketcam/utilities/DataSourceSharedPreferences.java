/*
 * Opens the "DataSourceSharedPreferences" store for a Context and reads string values from it. A
 * null Context is logged and rejected with IllegalArgumentException, so no instance exists without
 * a store.
 */
package com.belvomex.capture.socketcam.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import io.sentry.android.core.SentryLogcatAdapter;

public final class DataSourceSharedPreferences {
    public final SharedPreferences preferences;

    public DataSourceSharedPreferences(Context context) {
        if (context == null) {
            SentryLogcatAdapter.e("b", "Context is null. Cannot create SharedPreferences ");
            throw new IllegalArgumentException("Context cannot be null while initializing CaptureSharedPreferences");
        }
        this.preferences = context.getSharedPreferences("DataSourceSharedPreferences", 0);
    }

    /**
     * Returns defValue when key is absent. If the value stored under key is not a string,
     * SharedPreferences throws ClassCastException.
     */
    public final String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }
}
