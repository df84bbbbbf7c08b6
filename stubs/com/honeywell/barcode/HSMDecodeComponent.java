// Stand-in for the Honeywell SwiftDecoder SDK's camera preview view (proprietary, not served): registers itself as the scan state's preview and keeps whether capture runs.
package com.honeywell.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import scan.ScanState;

public class HSMDecodeComponent extends FrameLayout {
    public boolean capturing;

    public HSMDecodeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScanState.preview = this;
    }

    public void restartCameraCapture() {
        capturing = true;
    }

    public void stopCameraCapture() {
        capturing = false;
    }
}
