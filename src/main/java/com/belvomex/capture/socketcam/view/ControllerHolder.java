/*
 * Holds one final reference to a SocketCamC820Controller so that several objects can share the
 * same controller.
 */
package com.belvomex.capture.socketcam.view;

public final class ControllerHolder {
    public final SocketCamC820Controller controller;

    public ControllerHolder(SocketCamC820Controller controller) {
        this.controller = controller;
    }
}
