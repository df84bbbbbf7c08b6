/*
 * Checks that the permission gate finishes without starting anything when the camera permission is
 * refused. The gate is launched with a target screen and a device handle. Robolectric records each
 * activity the gate starts, so the test first reads the permission request and then, after the
 * denial, finds the queue empty.
 */
package com.belvomex.capture.socketcam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SocketCamPermissionActivityTest {
    @Test
    public void deniedCameraOpensNoScannerScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocketCamPermissionActivity.class)
                .putExtra("TARGET_ACTIVITY", "C820").putExtra("EXTRA_DEVICE_HANDLE", 3);
        // Only create() runs, so the permission request read below is the one activity started so
        // far.
        SocketCamPermissionActivity gate = Robolectric.buildActivity(SocketCamPermissionActivity.class, intent).create().get();

        // the gate asks for the camera first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(gate).getNextStartedActivity().getAction());
        // -1 is PackageManager.PERMISSION_DENIED, given for the single camera permission that was
        // asked for.
        gate.onRequestPermissionsResult(16, new String[]{"android.permission.CAMERA"}, new int[]{-1});

        // Nothing is queued after the request was read, so the target screen was never started.
        assertNull(Shadows.shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }
}
