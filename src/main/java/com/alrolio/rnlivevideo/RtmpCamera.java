/*
 * Extends the RTMP camera client with the back camera's preview sizes as strings and a torch
 * switch built on its lantern methods.
 */
package com.alrolio.rnlivevideo;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.pedro.rtplibrary.rtmp.RtmpCamera1;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.util.ArrayList;
import java.util.List;

/**
 * The RTMP camera client with what the live view needs on top: the back camera's preview sizes
 * as "WxH" strings (largest first) and the torch as a switch.
 */
public class RtmpCamera extends RtmpCamera1 {
    public RtmpCamera(SurfaceView surfaceView, ConnectCheckerRtmp connectChecker) {
        super(surfaceView, connectChecker);
    }

    public List<String> getResolutions() {
        List<String> resolutions = new ArrayList<>();
        for (Camera.Size size : getResolutionsBack()) {
            // Example: a 1920 by 1080 size becomes "1920X1080", with an upper-case X.
            resolutions.add(size.width + "X" + size.height);
        }
        return resolutions;
    }

    public void toggleTorch() {
        // Flips the state the client reports, so two toggles return the torch to where it started.
        setTorch(!isLanternEnabled());
    }

    public void setTorch(boolean isOn) {
        if (isOn) {
            enableLantern();
        } else {
            disableLantern();
        }
    }
}
