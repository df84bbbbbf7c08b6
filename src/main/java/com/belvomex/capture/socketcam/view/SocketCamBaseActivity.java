/*
 * Reads the device handle and the continuous-decode flag from the launching Intent so subclasses
 * can use them after calling super.onCreate; missing extras give 0 and false.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.os.Bundle;

public class SocketCamBaseActivity extends Activity {
    public boolean continuousMode;
    public int deviceHandle;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.deviceHandle = getIntent().getIntExtra("EXTRA_DEVICE_HANDLE", 0);
        this.continuousMode = getIntent().getBooleanExtra("EXTRA_DECODE_CONTINUOUS_MODE", false);
    }
}
