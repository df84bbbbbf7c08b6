// Stand-in for the merchant card-reader SDK's crash-tracker interface (not served).
package com.fenvevo.merchant.reader.reporting;

public interface CrashTracker {
    void setUserIdentifier(String userIdentifier);

    void logException(Exception e);
}
