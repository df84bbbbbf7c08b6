/*
 * Immutable pair of code and message; CaptureSdkTurboModule.onError forwards both to JS in an
 * "error" extension event.
 */
package com.belvomex.capture;

/**
 * An error reported by Capture or by the SocketCam extension: a negative code and its message.
 */
public final class CaptureError {
    public final int code;
    public final String message;

    public CaptureError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "CaptureError{code=" + code + ", message=" + message + "}";
    }
}
