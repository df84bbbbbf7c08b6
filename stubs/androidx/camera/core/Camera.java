// Stand-in for CameraX's Camera (androidx.camera, not served on Maven Central): a camera bound to a lifecycle.
package androidx.camera.core;

/**
 * A final class in this stub; in CameraX, Camera is an interface.
 */
public final class Camera {
    private final CameraSelector selector;

    public Camera(CameraSelector selector) {
        this.selector = selector;
    }

    public CameraSelector getCameraSelector() {
        return selector;
    }
}
