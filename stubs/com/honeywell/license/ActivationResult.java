// Stand-in for the Honeywell SwiftDecoder SDK's licence activation result (proprietary, not served).
package com.honeywell.license;

public enum ActivationResult {
    SUCCESS(0),
    FAILED(1),
    FAILED_BLANK_ID(2),
    FAILED_NO_CONNECTION(3);

    public final int code;

    ActivationResult(int code) {
        this.code = code;
    }

    public static ActivationResult fromInt(int code) {
        for (ActivationResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return FAILED;
    }
}
