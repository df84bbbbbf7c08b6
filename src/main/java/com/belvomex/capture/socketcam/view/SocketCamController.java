/*
 * The base class for the scanner screen controllers, tied to an Activity through a weak reference.
 * bindViews wires the shared views (title, close, flash toggle and flip) and calls back into the
 * subclass's getTitle, onScanCanceled, setTorch and flipCamera. It also holds state that
 * subclasses and listeners share: engine, deviceId, the facing and flash flags, and continuous
 * mode. bindViews must run before fadeIn, because fadeIn animates the view that bindViews finds.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvomex.capture.socketcam.engine.SocketCamEngine;
import com.alrolio.android.R;

import java.lang.ref.WeakReference;

public abstract class SocketCamController {
    public int deviceId;
    public SocketCamEngine engine;
    public final WeakReference<Context> contextRef;

    public TextView deviceName;

    public ImageView flashIcon;

    public boolean flashOn = false;

    public View barcodeView;

    public boolean frontFacing;

    public boolean continuousMode;

    public SocketCamController(WeakReference<Context> contextRef) {
        // The Activity check runs only at construction; later code casts contextRef.get() to
        // Activity and calls finish on it.
        if (!(contextRef.get() instanceof Activity)) {
            throw new IllegalArgumentException("Context must be of type Activity");
        }
        this.contextRef = contextRef;
    }

    public final void fadeIn() {
        // The decode listener calls this as visual feedback for each scan it reports.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(200);
        barcodeView.startAnimation(fadeIn);
    }

    public abstract void onScanCanceled();

    public abstract void flipCamera();

    public abstract void setTorch(boolean flashOn);

    public abstract String getTitle();

    public void bindViews(View rootView) {
        this.barcodeView = rootView.findViewById(R.id.barcodeView);
        this.deviceName = rootView.findViewById(R.id.camDeviceName);
        // getTitle is the subclass override and reads from contextRef, so the weak reference must
        // still hold at this point.
        deviceName.setText(getTitle());
        ImageView closeButton = rootView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onScanCanceled();
                ((Activity) contextRef.get()).finish();
            }
        });
        flashIcon = rootView.findViewById(R.id.ivFlash);
        // Any failure while asking for the flash feature hides the icon, just as a device without
        // flash does.
        try {
            if (contextRef.get().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                flashIcon.setVisibility(View.VISIBLE);
            } else {
                flashIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            flashIcon.setVisibility(View.GONE);
        }
        // The flag and the icon start as off on every bind, but the hardware torch itself is not
        // touched here.
        flashOn = false;
        flashIcon.setImageDrawable(ContextCompat.getDrawable(contextRef.get(),
                R.drawable.ic_flashlight_off));
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // setTorch receives the new state while flashOn still holds the old one. With
                // flashOn false, the torch goes on, the on icon is shown, and the flag then
                // becomes true.
                setTorch(!flashOn);
                if (flashOn) {
                    flashIcon.setImageDrawable(ContextCompat.getDrawable(contextRef.get(),
                            R.drawable.ic_flashlight_off));
                } else {
                    flashIcon.setImageDrawable(ContextCompat.getDrawable(contextRef.get(),
                            R.drawable.ic_flashlight_on));
                }
                flashOn = !flashOn;
            }
        });
        ImageButton flipCameraButton = rootView.findViewById(R.id.btn_flip_camera);
        flipCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SocketCamController.this.flipCamera();
            }
        });
    }
}
