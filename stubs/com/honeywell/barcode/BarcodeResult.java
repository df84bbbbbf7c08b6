// Stand-in for the Honeywell SwiftDecoder SDK's decode result (proprietary, not served); field names as the app's code reads them.
package com.honeywell.barcode;

public final class BarcodeResult {
    /** The decoded bytes. */
    public final byte[] a;
    /** The symbology's name. */
    public final String b;
    /** The symbology id. */
    public final int c;

    public BarcodeResult(byte[] data, String symbologyName, int symbology) {
        this.a = data;
        this.b = symbologyName;
        this.c = symbology;
    }
}
