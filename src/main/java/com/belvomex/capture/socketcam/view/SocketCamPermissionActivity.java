/*
 * Checks the camera permission before opening a scanning screen, forwarding the device handle and
 * continuous-mode extras it received. TARGET_ACTIVITY picks the engine by enum name and defaults
 * to C820; C860 opens SocketCamC860Activity and every other value opens SocketCamC820Activity.
 * When permission is missing it requests it, then launches only if the first result is granted and
 * finishes otherwise.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvomex.capture.engine.CaptureEngineType;

public class SocketCamPermissionActivity extends Activity {
    public boolean continuousMode;
    public int deviceHandle;
    public CaptureEngineType targetEngine;

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("TARGET_ACTIVITY");
        this.targetEngine = CaptureEngineType.C820;
        if (stringExtra != null) {
            // valueOf throws IllegalArgumentException for a string that names no CaptureEngineType
            // constant.
            this.targetEngine = CaptureEngineType.valueOf(stringExtra);
        }
        this.deviceHandle = getIntent().getIntExtra("EXTRA_DEVICE_HANDLE", 0);
        this.continuousMode = getIntent().getBooleanExtra("EXTRA_DECODE_CONTINUOUS_MODE", false);
        // 0 is PackageManager.PERMISSION_GRANTED, and request code 16 is matched again in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 16);
            return;
        }
        launchTargetActivity();
    }

    @Override
    public final void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 16) {
            // An empty result array counts as a denial and finishes this Activity without
            // launching.
            if (iArr.length > 0 && iArr[0] == 0) {
                launchTargetActivity();
                return;
            }
            finish();
        }
    }

    public final void launchTargetActivity() {
        Intent intent;
        switch (this.targetEngine) {
            case C860:
                intent = new Intent(this, SocketCamC860Activity.class);
                break;
            default:
                intent = new Intent(this, SocketCamC820Activity.class);
                break;
        }
        intent.putExtra("EXTRA_DEVICE_HANDLE", this.deviceHandle);
        intent.putExtra("EXTRA_DECODE_CONTINUOUS_MODE", this.continuousMode);
        startActivity(intent);
        // finish removes this screen, so Back from the scanner skips the permission step.
        finish();
    }
}
