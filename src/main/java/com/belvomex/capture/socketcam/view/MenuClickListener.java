/*
 * The click handler for the C820 screen's menu button. Each click builds a new popup menu anchored
 * to the tapped view, inflates the upgrade menu into it, sends item choices to a
 * MenuItemClickListener for the same controller, and shows it.
 */
package com.belvomex.capture.socketcam.view;

import android.view.View;
import android.widget.PopupMenu;

import com.alrolio.android.R;

public final class MenuClickListener implements View.OnClickListener {
    public final SocketCamC820Controller controller;

    public MenuClickListener(SocketCamC820Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        SocketCamC820Controller controller = this.controller;
        PopupMenu menu = new PopupMenu(controller.contextRef.get(), v);
        menu.getMenuInflater().inflate(R.menu.upgrade_socketcam_c820_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new MenuItemClickListener(controller));
        menu.show();
    }
}
