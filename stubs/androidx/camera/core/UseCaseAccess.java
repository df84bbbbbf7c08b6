// Part of the CameraX stand-in (androidx.camera, not served on Maven Central): lets the provider bind use cases.
package androidx.camera.core;

public final class UseCaseAccess {
    private UseCaseAccess() {
    }

    public static void setBound(UseCase useCase, boolean bound) {
        useCase.onBound(bound);
    }
}
