/*
 * Forwards the user identifier and exceptions to Crashlytics through CrashTracker, and offers
 * static setters that attach custom int or boolean keys to crash reports. Each setter checks the
 * key against its own fixed switch allowlist and throws IllegalStateException for any other key
 * before Crashlytics is called, so only the declared constants are ever sent.
 */
package com.fenvevo.merchant.reader.reporting;

import com.crashlytics.android.Crashlytics;

import javax.inject.Inject;

/**
 * Make sure that the custom key values are properly named.
 * There are limits on Firebase side, should use those values with caution.
 */
public class CrashlyticsHelper implements CrashTracker {

    /**
     * Key strings are sent to Crashlytics exactly as written, so renaming a constant changes the
     * reported key.
     */
    public static final String CUSTOM_KEY_COUNT = "count";
    public static final String CUSTOM_KEY_RESULT_COUNT = "result_count";
    public static final String CUSTOM_KEY_IS_CANCELLED = "is_cancelled";

    @Inject
    public CrashlyticsHelper() {
    }

    @Override
    public void setUserIdentifier(String userIdentifier) {
        Crashlytics.setUserIdentifier(userIdentifier);
    }

    @Override
    public void logException(Exception e) {
        Crashlytics.logException(e);
    }

    public static void setCustomKeyIntValue(String key, int value) {

        // Only the two count keys pass; for example "count" with 5 reaches setInt, while
        // "is_cancelled" throws here because only the boolean setter accepts it.
        switch (key) {
            case CUSTOM_KEY_COUNT:
            case CUSTOM_KEY_RESULT_COUNT:
                break;

            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with int value: "
                        + key +
                        ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted");
        }
        String message = "Sending Crashlytics custom key: " + key + " with value: " + value;
        Crashlytics.setInt(key, value);
    }

    public static void setCustomKeyBooleanValue(String key, boolean value) {

        // A null key makes the String switch throw NullPointerException rather than the allowlist
        // error.
        switch (key) {
            case CUSTOM_KEY_IS_CANCELLED:
                break;

            default:
                throw new IllegalStateException("Invalid Crashlytics custom key with boolean value: "
                        + key +
                        ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted");
        }
        String message = "Sending Crashlytics custom key: " + key + " with value: " + value;
        Crashlytics.setBool(key, value);
    }
}
