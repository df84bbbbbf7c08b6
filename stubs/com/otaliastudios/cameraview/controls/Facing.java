// Stand-in for the otaliastudios CameraView library's Facing control.
package com.otaliastudios.cameraview.controls;

public enum Facing {
    BACK, FRONT
}
