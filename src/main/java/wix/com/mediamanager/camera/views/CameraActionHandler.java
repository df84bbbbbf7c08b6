/*
 * Contract through which a camera screen hands off user actions: confirm, retake, flash, camera
 * switching, video recording and photo capture. Implementers do the work.
 */
package wix.com.mediamanager.camera.views;

import com.otaliastudios.cameraview.controls.Flash;

import org.jetbrains.annotations.NotNull;

public interface CameraActionHandler {

    void handleDoneClicked();

    void handleRetakeClicked();

    /**
     * The new flash mode must not be null.
     */
    void handleFlashSwitchChanged(@NotNull Flash flash);

    void handleSwitchCameraSession();

    void handleToggleCameraFacing();

    void startRecordingVideo();

    void stopRecordingVideo();

    void captureImageFromCamera();
}
