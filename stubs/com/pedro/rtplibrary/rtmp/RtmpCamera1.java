// Stand-in for the RTMP camera client (pedroSG94 rtmp-rtsp-stream-client 1.x, RtmpCamera1): camera preview through android.hardware.Camera, an RTMP connection with the protocol's handshake, and a record file; no encoder runs here.
package com.pedro.rtplibrary.rtmp;

import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.pedro.encoder.input.video.CameraOpenException;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RtmpCamera1 {
    private static final int DEFAULT_PORT = 1935;
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final SurfaceView surfaceView;
    private final ConnectCheckerRtmp connectChecker;
    private Camera camera;
    private int cameraId;
    private boolean lanternEnabled;
    private volatile boolean streaming;
    private volatile Socket socket;
    private FileOutputStream recordStream;
    private int videoBitrate;

    public RtmpCamera1(SurfaceView surfaceView, ConnectCheckerRtmp connectChecker) {
        this.surfaceView = surfaceView;
        this.connectChecker = connectChecker;
    }

    public List<Camera.Size> getResolutionsBack() {
        List<Camera.Size> sizes = new ArrayList<>();
        Camera c = camera != null ? camera : Camera.open(cameraId);
        if (c != null) {
            sizes.addAll(c.getParameters().getSupportedPreviewSizes());
            if (c != camera) {
                c.release();
            }
        }
        return sizes;
    }

    public void startPreview(int cameraId, int width, int height) {
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
        if (camera == null) {
            throw new CameraOpenException("Camera " + cameraId + " not available");
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            throw new CameraOpenException(e.getMessage());
        }
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setPreviewOrientation(int orientation) {
        if (camera != null) {
            camera.setDisplayOrientation(orientation);
        }
    }

    public void switchCamera() throws CameraOpenException {
        if (Camera.getNumberOfCameras() < 2) {
            throw new CameraOpenException("No other camera");
        }
        Camera.Size size = camera != null ? camera.getParameters().getPreviewSize() : null;
        stopPreview();
        int next = (cameraId + 1) % Camera.getNumberOfCameras();
        if (size != null) {
            startPreview(next, size.width, size.height);
        } else {
            cameraId = next;
        }
    }

    public boolean isLanternEnabled() {
        return lanternEnabled;
    }

    public void enableLantern() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        lanternEnabled = true;
    }

    public void disableLantern() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        lanternEnabled = false;
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Only checks that the values are positive and keeps the bit rate; the library's method also
     * sets up the video encoder.
     */
    public boolean prepareVideo(int width, int height, int fps, int bitrate, boolean hardwareRotation, int rotation) {
        videoBitrate = bitrate;
        return width > 0 && height > 0 && fps > 0 && bitrate > 0;
    }

    /**
     * Only checks the values; the library's method also sets up the microphone and the audio
     * encoder.
     */
    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler, boolean noiseSuppressor) {
        return bitrate > 0 && sampleRate > 0;
    }

    /**
     * Only stores the value; the library changes the bit rate of the running encoder.
     */
    public void setVideoBitrateOnFly(int bitrate) {
        videoBitrate = bitrate;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Connects to the RTMP server of the URL and does the protocol's handshake on a thread of its own. */
    public void startStream(String url) {
        streaming = true;
        new Thread(() -> {
            try {
                Uri uri = Uri.parse(url);
                if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
                    throw new IOException("Endpoint malformed, should be: rtmp://ip:port/appname/streamname");
                }
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT),
                        CONNECT_TIMEOUT_MS);
                socket = s;
                handshake(s);
                // Success is reported right after the handshake, with no connect or publish
                // command and no media sent, unlike the library.
                connectChecker.onConnectionSuccessRtmp();
            } catch (IOException e) {
                streaming = false;
                closeSocket();
                connectChecker.onConnectionFailedRtmp(e.getMessage());
            }
        }, "RtmpCamera1").start();
    }

    /** C0+C1, then S0+S1 read back, then C2 (the echo of S1), then S2. */
    private static void handshake(Socket s) throws IOException {
        OutputStream out = s.getOutputStream();
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        out.write(3);
        out.write(c1);
        out.flush();
        if (in.readByte() != 3) {
            throw new IOException("Unsupported RTMP version");
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        in.readFully(s1);
        out.write(s1);
        out.flush();
        in.readFully(new byte[HANDSHAKE_SIZE]);
    }

    public void stopStream() {
        boolean wasStreaming = streaming;
        streaming = false;
        closeSocket();
        if (wasStreaming) {
            connectChecker.onDisconnectRtmp();
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    public boolean isRecording() {
        return recordStream != null;
    }

    public void startRecord(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Only opens the file and writes no media into it, while the library records the encoded
        // stream there as MP4.
        recordStream = new FileOutputStream(file);
    }

    public void stopRecord() {
        if (recordStream != null) {
            try {
                recordStream.close();
            } catch (IOException ignored) {
                // Nothing more to write.
            }
            recordStream = null;
        }
    }
}
