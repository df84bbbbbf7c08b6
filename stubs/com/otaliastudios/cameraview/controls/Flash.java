// Stand-in for the otaliastudios CameraView library's Flash control.
package com.otaliastudios.cameraview.controls;

public enum Flash {
    OFF, ON, AUTO, TORCH
}
