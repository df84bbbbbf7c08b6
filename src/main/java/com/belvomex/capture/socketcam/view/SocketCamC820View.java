/*
 * Gives the C820 layout a DecoratedBarcodeView subtype that XML inflation can build through its
 * Context and AttributeSet constructor, adding no behaviour of its own.
 */
package com.belvomex.capture.socketcam.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvomex.capture.socketcam.zxing.scanner.DecoratedBarcodeView;

public class SocketCamC820View extends DecoratedBarcodeView {
    public SocketCamC820View(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
