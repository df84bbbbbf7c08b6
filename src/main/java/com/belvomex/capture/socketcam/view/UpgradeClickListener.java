/*
 * The positive-button handler of the upgrade dialog. It announces the upgrade through a local
 * broadcast, then builds an entitlement link for the companion app from the package name, a stored
 * provider id and a stored SDK token. It starts that link and finishes the activity. If any step
 * throws, for example because no app handles the link, it shows an error dialog whose upgrade
 * button leads to the store through MarketClickListener. The upgrade dialog is dismissed in either
 * case.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.alrolio.android.R;

import java.util.UUID;

public final class UpgradeClickListener implements DialogInterface.OnClickListener {
    public final SocketCamC820Controller controller;

    public UpgradeClickListener(SocketCamC820Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("com.belvomex.capture.android.ACTION_SOCKETCAM_UPGRADE_TIME");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.controller.contextRef.get()).sendBroadcast(intent);
        // Hand the upgrade over to the companion app; if that fails, offer to install it
        try {
            String appId = "android:" + controller.contextRef.get().getPackageName();
            StringBuffer query = new StringBuffer("appId=").append(appId).append("&deviceProviderId=");
            CaptureSharedPreferences providerPrefs = new CaptureSharedPreferences(controller.contextRef.get());
            SharedPreferences preferences = providerPrefs.preferences;
            String providerId;
            // Missing preferences give an empty provider id, which causes a fresh id to be
            // generated below.
            if (preferences == null) {
                providerId = "";
            } else {
                providerId = preferences.getString("provider", "");
            }
            // On first use a random UUID is created and saved under the provider key, so later
            // upgrades send the same id; commit writes synchronously. If the preferences are
            // missing, the id is used once and not saved.
            if (providerId.isEmpty()) {
                providerId = UUID.randomUUID().toString();
                SharedPreferences storedPrefs = providerPrefs.preferences;
                if (storedPrefs != null) {
                    SharedPreferences.Editor editor = storedPrefs.edit();
                    editor.putString("provider", providerId);
                    editor.commit();
                }
            }
            query.append(providerId).append("&sdkToken=");
            SharedPreferences tokenPrefs = new CaptureSharedPreferences(controller.contextRef.get()).preferences;
            // The token falls back to an empty string when the preferences or the key are missing.
            query.append(tokenPrefs != null ? tokenPrefs.getString("Token", "") : "")
                    .append("&sdkVersion=1.8.57");
            Intent companionIntent = new Intent(Intent.ACTION_VIEW);
            companionIntent.setData(Uri.parse("sktcompanion://entitlements/c860?" + query.toString()));
            controller.contextRef.get().startActivity(companionIntent);
            ((Activity) controller.contextRef.get()).finish();
        } catch (Exception e) {
            // Reached when building or starting the link throws; this dialog is kept on the
            // controller as errorDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.contextRef.get());
            builder.setTitle(R.string.popup_title);
            builder.setMessage(R.string.error_companion_version);
            builder.setPositiveButton(R.string.upgrade, new MarketClickListener(this.controller));
            builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
            this.controller.errorDialog = builder.create();
            this.controller.errorDialog.show();
        }
        dialog.dismiss();
    }
}
