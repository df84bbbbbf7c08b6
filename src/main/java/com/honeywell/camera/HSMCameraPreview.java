/*
 * Activity that shows the full-screen barcode preview, asks for the camera permission and ties the
 * shared camera state to its lifecycle. While started, it sits in PluginManager.pluginListeners,
 * so a plug-in's close request reaches onClose. onClose closes the camera, detaches every plug-in
 * and finishes. A back press and onClose both create the shared ScanState and Camera2Controller if
 * none exist before calling the controller. onResume and onStop drive capture through
 * ScanState.preview, which this class never assigns, so it must already be set.
 */
package com.honeywell.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.Camera2Controller;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.plugins.PluginListener;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPlugin;
import com.alrolio.android.R;

import scan.ScanState;

public class HSMCameraPreview extends Activity implements PluginListener {

    public HSMDecodeComponent decodeComponent;

    @Override
    public final void onBackPressed() {
        Context context = getApplicationContext();

        // Builds the shared ScanState only if none exists and reuses any existing
        // Camera2Controller. The instance is stored last, after its context and controller are
        // set. A controller created here gets the application context rather than the activity.
        if (ScanState.instance == null) {
            ScanState state = new ScanState();
            ScanState.context = context;
            if (Camera2Controller.instance == null) {
                Camera2Controller.instance = new Camera2Controller(context);
            }
            ScanState.controller = Camera2Controller.instance;
            ScanState.instance = state;
        }
        // Only stops the camera; unlike onClose, plug-ins stay attached.
        ScanState.controller.stopCamera();

        try {
            finish();
        } catch (Exception e) {
            b.d(e);
        }
    }

    @Override
    public final void onClose() {
        if (ScanState.instance == null) {
            ScanState state = new ScanState();
            ScanState.context = this;
            if (Camera2Controller.instance == null) {
                Camera2Controller.instance = new Camera2Controller(this);
            }
            ScanState.controller = Camera2Controller.instance;
            ScanState.instance = state;
        }
        ScanState.controller.closeCamera();

        // Marks the manager inactive and detaches every installed plug-in before the activity
        // finishes.
        PluginManager.stop();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Errors in window setup or the permission request are logged, and the layout is still
            // inflated.
            try {
                // Full Screen
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Keep the screen on while the preview is shown
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Ensure we have permission to use the camera
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 0);
            } catch (Exception e) {
                b.d(e);
            }

            // UI / Layout
            setContentView(this.getApplication().getResources().getIdentifier("hsm_preview", "layout", this.getApplication().getPackageName()));

            // Get a reference to the used components
            decodeComponent = findViewById(R.id.hsm_decodeComponent);
        } catch (Exception e) {
            b.d(e);
        }
    }

    @Override
    public final void onPluginAdded() {}

    @Override
    public final void onPluginRemoved(SwiftPlugin plugin) {}

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code passed in onCreate, and is also the index of the single
        // requested permission in grantResults.
        final int PERMISSION_CAMERA = 0;

        if (requestCode == PERMISSION_CAMERA) {
            // An empty grant array, as on a cancelled request, or a denial backs out through
            // onBackPressed, which stops the camera and finishes.
            if ((grantResults.length > 0) && (grantResults[PERMISSION_CAMERA] == PackageManager.PERMISSION_GRANTED))
                setContentView(this.getApplication().getResources().getIdentifier("hsm_preview", "layout", this.getApplication().getPackageName()));
            else
                onBackPressed();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        ScanState.preview.restartCameraCapture();
    }

    @Override
    public final void onStart() {
        super.onStart();

        try {
            // The activity is registered only between onStart and onStop, so close and plug-in
            // events reach it only while it is visible.
            PluginManager.pluginListeners.add(this);
        } catch (Exception e) {
            b.d(e);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        ScanState.preview.stopCameraCapture();

        try {
            PluginManager.pluginListeners.remove(this);
        } catch (Exception e) {
            b.d(e);
        }
    }
}
