// Stand-in for the otaliastudios CameraView library's PictureResult: the JPEG bytes of a taken picture.
package com.otaliastudios.cameraview;

public class PictureResult {
    private final byte[] data;

    public PictureResult(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
