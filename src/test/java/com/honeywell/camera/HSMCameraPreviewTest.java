/*
 * Checks the decode path from the plugin manager to a listener and the closing of the camera
 * preview. A registered and started plugin receives the dispatched results, passes the same array
 * to its listeners and closes the preview. Afterwards the manager is no longer active. The preview
 * is set up first, with the camera permission granted, so its decode component is already
 * capturing.
 */
package com.honeywell.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.barcode.BarcodeResult;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.decode.DecodeListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HSMCameraPreviewTest {
    @Test
    public void decodeClosesThePreviewAndReachesTheListener() {
        // The permission is granted before setup, because the next assertion expects capture to be
        // running right after the preview starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        HSMCameraPreview preview = Robolectric.buildActivity(HSMCameraPreview.class).setup().get();
        assertTrue(preview.decodeComponent.capturing);

        DefaultDecodePlugin plugin = new DefaultDecodePlugin(preview);
        List<BarcodeResult[]> decoded = new ArrayList<>();
        plugin.getResultListeners().add((DecodeListener) decoded::add);
        // The plugin must be added before start so that the dispatch below reaches it.
        PluginManager.addPlugin(plugin);
        PluginManager.start();
        BarcodeResult[] results = {new BarcodeResult("9780201".getBytes(), "EAN 13", 19)};
        PluginManager.dispatchResults(results);

        assertEquals(1, decoded.size());
        // The listener receives the dispatched results unchanged, element by element.
        assertArrayEquals(results, decoded.get(0));
        // Delivering a decode also finishes the preview activity and stops the manager.
        assertTrue(preview.isFinishing());
        assertFalse(PluginManager.active);
    }
}
