/*
 * The controller for the C860 screen, where a BarcodeDecoder scans and a DecodeResultListener
 * receives the results. That listener reads continuousMode, lastBarcode, engine and deviceId from
 * this class and calls fadeIn, so these fields are shared state between the two. Cancellation goes
 * straight to the engine with deviceId, and the torch goes to the decoder when one is set.
 * showActivationError offers a contact page or cancel, and both choices end the activity.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.honeywell.barcode.ActiveCamera;
import com.honeywell.barcode.BarcodeDecoder;
import com.alrolio.android.R;

import java.lang.ref.WeakReference;

public final class SocketCamC860Controller extends SocketCamController {
    public static final int DEFAULT_FLAGS = 0;

    public BarcodeDecoder decoder;

    public DecodeResultListener decodeListener;
    /**
     * Holds the bytes of the last barcode seen in continuous mode; a later scan with equal bytes
     * is not reported again.
     */
    public byte[] lastBarcode;
    public String lastText;

    public SocketCamC860Controller(WeakReference<Context> contextRef) {
        super(contextRef);
    }

    @Override
    public final void onScanCanceled() {
        // Unlike the C820 controller there is no null check here, so engine must be set before a
        // cancel.
        this.engine.sendScanCanceled(this.deviceId);
    }

    @Override
    public final void flipCamera() {
        // The argument is the camera opposite the current frontFacing flag, and the flag is then
        // toggled to match.
        decoder.d(frontFacing ? ActiveCamera.REAR_FACING : ActiveCamera.FRONT_FACING);
        this.frontFacing = !this.frontFacing;
    }

    @Override
    public final String getTitle() {
        return contextRef.get().getString(R.string.socketcam_c860);
    }

    @Override
    public final void bindViews(View rootView) {
        super.bindViews(rootView);
        ImageButton menuButton = rootView.findViewById(R.id.btn_menu);
        // This screen has no menu, so the shared menu button is hidden.
        menuButton.setVisibility(View.GONE);
    }

    @Override
    public final void setTorch(boolean flashOn) {
        if (decoder != null) {
            decoder.setFlash(flashOn);
        }
    }

    public final void showActivationError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.contextRef.get());
        builder.setTitle(R.string.socketcam_c860);
        builder.setMessage(R.string.error_activation_failed);
        // Both buttons dismiss the dialog and then finish the activity, so the screen closes
        // whichever one is picked.
        builder.setPositiveButton(R.string.contact_belvomex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/about-us/contact-us"));
                        contextRef.get().startActivity(intent);
                        dialog.dismiss();
                        ((Activity) contextRef.get()).finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) contextRef.get()).finish();
                    }
                });
        builder.create().show();
    }
}
