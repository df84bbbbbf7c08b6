/*
 * Acts on the item chosen in the C820 popup menu. The upgrade item builds a confirmation dialog:
 * its positive button runs UpgradeClickListener and its negative button only dismisses. The about
 * and survey items each open a web page through a view intent.
 */
package com.belvomex.capture.socketcam.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.alrolio.android.R;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final SocketCamC820Controller controller;

    public MenuItemClickListener(SocketCamC820Controller controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_upgrade) {
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.contextRef.get());
            builder.setTitle(R.string.popup_title);
            builder.setMessage(R.string.popup_message);
            builder.setPositiveButton(R.string.ok, new UpgradeClickListener(controller));
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
            // The dialog is stored on the controller before it is shown, so the controller can
            // reach the open dialog.
            controller.upgradeDialog = builder.create();
            controller.upgradeDialog.show();
        } else if (id == R.id.menu_about) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/sdk-about-scanner"));
            controller.contextRef.get().startActivity(intent);
        } else if (id == R.id.menu_survey) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/sdk-feedback-scanner"));
            controller.contextRef.get().startActivity(intent);
        }
        // Returns true for every item, unknown ids included, so each click counts as handled.
        return true;
    }
}
