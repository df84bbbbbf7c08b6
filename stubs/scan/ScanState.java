// Stand-in for the Honeywell SwiftDecoder SDK's shared scan state (proprietary, not served): the camera controller and preview in use.
package scan;

import android.content.Context;

import camera.Camera2Controller;

import com.honeywell.barcode.HSMDecodeComponent;

public final class ScanState {
    public static ScanState instance;
    public static Context context;
    public static Camera2Controller controller;
    public static HSMDecodeComponent preview;
}
