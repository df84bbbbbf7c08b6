// Stand-in for the otaliastudios CameraView library's CameraOptions: what the opened camera supports.
package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Flash;
import java.util.Collection;
import java.util.EnumSet;

public class CameraOptions {
    private final EnumSet<Flash> flashes;

    public CameraOptions(Collection<Flash> supportedFlashes) {
        this.flashes = supportedFlashes.isEmpty() ? EnumSet.noneOf(Flash.class) : EnumSet.copyOf(supportedFlashes);
    }

    public boolean supports(Flash flash) {
        return flashes.contains(flash);
    }
}
