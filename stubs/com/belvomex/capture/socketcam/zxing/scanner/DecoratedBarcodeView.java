// Stand-in for the ZXing camera-scanner library the SocketCam SDK embeds: the preview view. There is no camera: frames come from deliverFrame, or, when the system property socketcam.camera.barcode is set to FORMAT:text (e.g. QR_CODE:SKU-42), the opened camera sees that barcode once. Frames are decoded with ZXing core.
package com.belvomex.capture.socketcam.zxing.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

public class DecoratedBarcodeView extends FrameLayout {
    /** Called with each decode while decoding is on. */
    public interface Callback {
        void onDecoded(ScanResult result);
    }

    /** The preview surface. */
    public final class BarcodeView {
        public void setTorch(boolean on) {
            camera.setTorch(on);
        }
    }

    public final BarcodeView barcodeView = new BarcodeView();
    public final CameraInstance camera;
    private final CameraSettings cameraSettings = new CameraSettings();
    private final MultiFormatReader reader = new MultiFormatReader();
    private Callback callback;
    private boolean continuous;
    public int deviceHandle;

    public DecoratedBarcodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        camera = new CameraInstance(cameraSettings);
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public void setupDecoderForDeviceHandle(int handle) {
        this.deviceHandle = handle;
    }

    public void resumeCamera() {
        camera.open();
        String scene = System.getProperty("socketcam.camera.barcode");
        if (scene != null && scene.indexOf(':') > 0) {
            post(() -> showBarcode(BarcodeFormat.valueOf(scene.substring(0, scene.indexOf(':'))), scene.substring(scene.indexOf(':') + 1)));
        }
    }

    /** The camera sees a barcode of the format holding the text. */
    public boolean showBarcode(BarcodeFormat format, String text) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, format, 240, 240);
        } catch (WriterException e) {
            return false;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return deliverFrame(pixels, width, height);
    }

    public void pauseCamera() {
        camera.pause();
    }

    public void decodeSingle(Callback callback) {
        this.callback = callback;
        this.continuous = false;
    }

    public void decodeContinuous(Callback callback) {
        this.callback = callback;
        this.continuous = true;
    }

    public void stopDecoding() {
        this.callback = null;
    }

    /**
     * A camera frame (ARGB pixels). While the camera is open and decoding is on, a barcode found
     * in it goes to the callback; a single decode then stops decoding. Returns whether one was found.
     */
    public boolean deliverFrame(int[] pixels, int width, int height) {
        Callback target = callback;
        if (!camera.open || target == null) {
            return false;
        }
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
        if (!continuous) {
            callback = null;
        }
        // The callback runs on whatever thread delivered the frame, with no hop to the main
        // thread; in ZXing Android Embedded, decode results reach the callback on the main thread.
        target.onDecoded(new ScanResult(result));
        return true;
    }
}
