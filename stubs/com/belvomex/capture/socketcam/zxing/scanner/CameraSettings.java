// Stand-in for the ZXing camera-scanner library the SocketCam SDK embeds: which camera to open (0 rear, 1 front).
package com.belvomex.capture.socketcam.zxing.scanner;

public final class CameraSettings {
    public int cameraId = 0;
}
