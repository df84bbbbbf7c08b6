/*
 * Immutable holder of three strings set once; startCaptureExtension fills it from the appInfo keys
 * appKey, appId and developerId.
 */
package com.belvomex.capture;

/**
 * The application's Capture credentials: the app key issued for the app id by the developer
 * portal, and the developer id.
 */
public final class AppCredentials {
    /**
     * Empty credentials; a client started with them fails with "Missing appkey".
     */
    public static final AppCredentials DEFAULT = new AppCredentials("", "", "");

    public final String appKey;
    public final String appId;
    public final String developerId;

    /**
     * The argument order is key, id, developer; all three are Strings, so swapped arguments still
     * compile.
     */
    public AppCredentials(String appKey, String appId, String developerId) {
        this.appKey = appKey;
        this.appId = appId;
        this.developerId = developerId;
    }
}
