// Stand-in for the Honeywell SwiftDecoder SDK's camera choice (proprietary, not served).
package com.honeywell.barcode;

public enum ActiveCamera {
    REAR_FACING,
    FRONT_FACING
}
