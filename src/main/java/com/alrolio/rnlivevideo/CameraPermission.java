/*
 * Reports and requests the camera runtime permission for a React Native promise. The status check
 * tests the grant first, then the rationale flag. A request resolves at once when the permission
 * is already granted; otherwise the promise waits in a field until onRequestPermissionsResult
 * receives the matching request code.
 */
package com.alrolio.rnlivevideo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;

/**
 * The camera permission as JS sees it: "authorized", "denied" (asked and refused for good) or
 * "notDetermined"; a request settles its promise when the permission result arrives.
 */
public class CameraPermission {
    /**
     * Results are matched against this code, so results of other permission requests pass through
     * untouched.
     */
    static final int REQUEST_CODE = 0x4c56;
    /**
     * Holds the promise of the latest request until its result arrives; a new request replaces it.
     */
    private Promise pendingRequest;

    public String checkAuthorizationStatus(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return "authorized";
        }
        // The rationale flag is true after an earlier refusal without "don't ask again", which
        // maps to denied; a first request and a permanent refusal both map to notDetermined.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                ? "denied" : "notDetermined";
    }

    public void requestAccess(Activity activity, Promise promise) {
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No Activity");
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            promise.resolve(true);
            return;
        }
        // The promise is kept before asking, because the answer comes later through
        // onRequestPermissionsResult, which must be forwarded to this object.
        pendingRequest = promise;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingRequest == null) {
            return;
        }
        Promise promise = pendingRequest;
        pendingRequest = null;
        // The field is cleared before resolving, so a repeated result is ignored; an empty grant
        // array, as when the dialog is interrupted, resolves false.
        promise.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
