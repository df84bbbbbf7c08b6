// Stand-in for the Honeywell SwiftDecoder SDK's capture resolution choice (proprietary, not served).
package com.honeywell.barcode;

public enum Resolutions {
    AUTO,
    FULL_HD,
    UHD,
    MAX_DOF
}
