/*
 * A Runnable that plays the fade-in of the controller it reaches through a ControllerHolder,
 * resolving that controller only when run.
 */
package com.belvomex.capture.socketcam.view;

public final class AnimateRunnable implements Runnable {
    public final ControllerHolder holder;

    public AnimateRunnable(ControllerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.controller.fadeIn();
    }
}
