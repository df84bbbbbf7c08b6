/*
 * Immutable pair of an integer code and its message text, both set once at construction.
 */
package com.belvomex.capture.troy;

public final class TroyCode {

    public final int code;
    public final String message;

    public TroyCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
