package ly.img.android.pesdk.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for handling Android Runtime Permissions.
 * <p>
 * Pending requests are kept by request code; when the system reports the result,
 * the callback stored for that code is told whether the permissions were granted or denied.
 */
public final class PermissionUtils {
    public static final ConcurrentHashMap<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Permission needed to post notifications.
     */
    public static final String[] notificationPermissions = new String[]{
        "android.permission.POST_NOTIFICATIONS",
    };

    public static boolean hasPermissions(
        @NonNull final Context context,
        @NonNull final String[] permissions
    ) {
        for (String permission : permissions) {
            // Location permissions are skipped; any other permission that is not granted fails the check.
            if (permission != null &&
                !"android.permission.ACCESS_FINE_LOCATION".equals(permission) &&
                !"android.permission.ACCESS_COARSE_LOCATION".equals(permission) &&
                ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionCallback {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    public static final class PendingRequest {
        public final PermissionCallback callback;

        public PendingRequest(
            final PermissionCallback callback
        ) {
            this.callback = callback;
        }
    }

    public static void onRequestPermissionsResult(
        final int requestCode,
        final String[] permissions,
        @NonNull final int[] grantResults
    ) {
        final PendingRequest pendingRequest = pendingRequests.remove(requestCode);

        if (pendingRequest == null) {
            return;
        }

        final int permissionsLength = permissions.length;

        // Location permissions always count as granted.
        for (int i = 0;i < permissionsLength;i++) {
            if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION") ||
                permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                //noinspection PMD
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
        }

        // If we do not have any permissions granted result values, then we simply
        // treat the result as permissions denied.
        if (grantResults.length <= 0) {
            pendingRequest.callback.onPermissionsDenied();
            return;
        }

        // Any denied result reports a denial.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                pendingRequest.callback.onPermissionsDenied();
                return;
            }
        }

        // If we reach this point, no result value was denied, so the request is reported as granted.
        pendingRequest.callback.onPermissionsGranted();
    }
}
