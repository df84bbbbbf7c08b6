/*
 * The name() of each constant travels as TARGET_ACTIVITY in startScanner's Intent.
 */
package com.belvomex.capture.engine;

/**
 * The SocketCam camera engines: C820 decodes with ZXing, C860 with the Honeywell SwiftDecoder.
 * The order is the order in which devices are opened.
 */
public enum CaptureEngineType {
    C820,
    C860
}
