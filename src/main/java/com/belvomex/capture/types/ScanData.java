/*
 * Record of one scan: the symbology type, the raw bytes and a timestamp, with value equality over
 * all three fields.
 */
package com.belvomex.capture.types;

import java.util.Arrays;
import java.util.logging.Logger;

public final class ScanData {
    private static final Logger l = Logger.getLogger(ScanData.class.getName());

    public final SymbologyType type;
    public final byte[] data;
    public final long timestamp;

    public ScanData(SymbologyType type, byte[] data, long timestamp) {
        this.type = type;
        // The array is stored as passed, so later changes the caller makes to it show through here
        // and change equals and hashCode results.
        this.data = data;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanData scanData = (ScanData) o;

        if (timestamp != scanData.timestamp) return false;
        // Calls type.equals directly, so a null type on this side throws NullPointerException.
        if (!type.equals(scanData.type)) return false;
        return Arrays.equals(data, scanData.data);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
        // The cast keeps only the low 32 bits of the timestamp, so timestamps that differ only in
        // their upper bits add the same amount to the hash.
        result = 31 * result + (int) timestamp;
        return result;
    }
}
