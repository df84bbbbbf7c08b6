/*
 * A dialog button handler that opens the companion app's store listing and then closes the dialog.
 * It builds a store-scheme view intent and asks the package manager whether any activity can
 * handle it. If none can, it opens the matching store web page instead. The controller supplies
 * the context used for both the lookup and the launch.
 */
package com.belvomex.capture.socketcam.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class MarketClickListener implements DialogInterface.OnClickListener {
    public final SocketCamC820Controller controller;

    public MarketClickListener(SocketCamC820Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=com.belvomex.companion");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Prefer the store app; fall back to the store web page
        if (controller.contextRef.get().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            controller.contextRef.get().startActivity(intent);
        } else {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=com.belvomex.companion");
            controller.contextRef.get().startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
        // This runs after whichever of the two intents was started.
        dialog.dismiss();
    }
}
