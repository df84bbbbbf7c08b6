/*
 * Declares one abstract hook through which a subclass is handed the RNLiveVideoModule.
 */
package com.alrolio.rnlivevideo;

abstract public class CameraPermissionRequestCallback {
    abstract public void setRNLiveVideoModule(RNLiveVideoModule rnLiveVideoModule);
}
