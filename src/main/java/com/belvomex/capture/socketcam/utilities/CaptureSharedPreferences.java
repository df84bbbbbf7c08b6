/*
 * Opens the "CaptureSharedPreferences" store for a Context, failing at once with
 * IllegalArgumentException when the Context is null. OpenDeviceResponseHandler writes the "Token"
 * entry through the preferences field.
 */
package com.belvomex.capture.socketcam.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import io.sentry.android.core.SentryLogcatAdapter;

public final class CaptureSharedPreferences {
    public final SharedPreferences preferences;

    public CaptureSharedPreferences(Context context) {
        if (context == null) {
            SentryLogcatAdapter.e("a", "Context is null. Cannot create SharedPreferences ");
            throw new IllegalArgumentException("Context cannot be null while initializing CaptureSharedPreferences");
        }
        this.preferences = context.getSharedPreferences("CaptureSharedPreferences", 0);
    }
}
