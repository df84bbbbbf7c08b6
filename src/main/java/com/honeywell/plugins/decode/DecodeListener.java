/*
 * Receives the array of barcode results produced by a decode.
 */
package com.honeywell.plugins.decode;

import com.honeywell.barcode.BarcodeResult;
import com.honeywell.plugins.ResultListener;

public interface DecodeListener extends ResultListener {
    void onDecoded(final BarcodeResult[] result);
}
