/*
 * A React Native module, registered as "RNLiveVideoModule", that answers JavaScript calls through
 * promises. Camera permission status, requests and system results all go to one CameraPermission
 * instance. Camera flips and the orientation and camera-index queries call static methods on
 * RNLiveVideoViewManager. The module keeps no per-view state of its own.
 */
package com.alrolio.rnlivevideo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNLiveVideoModule extends ReactContextBaseJavaModule {

    /**
     * The audio, camera and storage permissions are checked as one set: hasPermissions counts the
     * set as granted only when every entry is granted.
     */
    private final String[] PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Promise checkPermissionStatusPromise;

    /**
     * The status check, the access request and the result callback all share this one instance.
     */
    private final CameraPermission cameraPermission = new CameraPermission();

    public RNLiveVideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNLiveVideoModule";
    }

    /**
     * Below API 23 (M), or when context or permissions is null, this returns true without checking
     * anything. Otherwise it returns false at the first permission that is not granted. For
     * example, with audio granted and camera denied it stops at the camera and never checks
     * storage.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkPermissionWhenActivityIsAvailable() {
        // Each time the host resumes, the whole set is checked again. If any permission is
        // missing, the system request opens for all three with request code 1.
        getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                if (!hasPermissions(getReactApplicationContext(), PERMISSIONS)) {
                    ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS, 1);
                }
            }

            @Override
            public void onHostPause() {

            }

            @Override
            public void onHostDestroy() {

            }
        });
    }

    /**
     * When an activity exists, the promise resolves with whatever CameraPermission reports for it.
     */
    @ReactMethod
    public void checkDeviceCameraAuthorizationStatus(Promise promise) {
        // With no activity yet, the status cannot be checked, so the promise is rejected.
        if (getCurrentActivity() == null) {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
        } else {
            promise.resolve(cameraPermission.checkAuthorizationStatus(getCurrentActivity()));
        }
    }

    /**
     * The current activity, which may be null, and the promise are passed as they are;
     * CameraPermission decides how the promise is settled.
     */
    @ReactMethod
    public void requestDeviceCameraAuthorization(Promise promise) { cameraPermission.requestAccess(getCurrentActivity(), promise); }

    /**
     * The system's permission result is handed to cameraPermission unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults); }

    /**
     * These queries read RNLiveVideoViewManager's static state, not a view instance, and resolve
     * with its return value.
     */
    @ReactMethod
    public void flipCamera(Promise promise) {
        promise.resolve(RNLiveVideoViewManager.flipCamera());
    }

    @ReactMethod
    public void getCurrentOrientation(Promise promise) {
        promise.resolve(RNLiveVideoViewManager.getCurrentOrientation());
    }

    @ReactMethod
    public void getCurrentCamera(Promise promise) {
        promise.resolve(RNLiveVideoViewManager.getCurrentCamera());
    }

}
