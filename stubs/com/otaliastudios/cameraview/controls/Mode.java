// Stand-in for the otaliastudios CameraView library's Mode control.
package com.otaliastudios.cameraview.controls;

public enum Mode {
    PICTURE, VIDEO
}
