// Stand-in for the RTMP client's CameraOpenException (pedroSG94 rtmp-rtsp-stream-client 1.x): a camera that cannot be opened.
package com.pedro.encoder.input.video;

public class CameraOpenException extends RuntimeException {
    public CameraOpenException(String message) {
        super(message);
    }
}
