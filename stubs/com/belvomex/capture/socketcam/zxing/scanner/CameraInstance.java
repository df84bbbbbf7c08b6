// Stand-in for the ZXing camera-scanner library the SocketCam SDK embeds: the camera device. There is no camera here; it keeps the state a camera would have (open, torch).
package com.belvomex.capture.socketcam.zxing.scanner;

public final class CameraInstance {
    public final CameraSettings settings;
    public boolean open;
    public boolean torch;

    public CameraInstance(CameraSettings settings) {
        this.settings = settings;
    }

    public void open() {
        // Opens at once; the library's CameraInstance opens on a camera thread.
        open = true;
    }

    public void pause() {
        open = false;
        torch = false;
    }

    public void restart() {
        pause();
        open();
    }

    public void setTorch(boolean on) {
        if (open) {
            torch = on;
        }
    }
}
