// Stand-in for the otaliastudios CameraView library's Audio control.
package com.otaliastudios.cameraview.controls;

public enum Audio {
    OFF, ON, MONO, STEREO
}
