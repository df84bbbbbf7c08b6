// Stand-in for CameraX's UseCase (androidx.camera, not served on Maven Central): what a bound camera is used for.
package androidx.camera.core;

public abstract class UseCase {
    /** Called when the use case is bound to an open camera (true) or unbound (false). */
    void onBound(boolean bound) {
    }
}
