/*
 * A FrameLayout that shows a camera preview and pushes it to an RTMP server through an RtmpCamera;
 * it can also record the stream to a local mp4. The preview starts and stops with its
 * SurfaceView's holder callbacks. A sensor listener keeps currentScreenOrientation up to date;
 * that index picks the degrees from orientations for the encoder, the listener and
 * getCurrentOrientation. Because the view is the RTMP connection callback, a successful connection
 * starts any recording startStreaming asked for, and connection events go on to the
 * LiveStreamingListener.
 */
package com.alrolio.rnlivevideo;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.fullstory.instrumentation.InstrumentInjector;
import com.pedro.encoder.input.video.CameraOpenException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.ossrs.rtmp.ConnectCheckerRtmp;

public class RNLiveVideoView extends FrameLayout
        implements ConnectCheckerRtmp {

    /**
     * Owns the camera, the encoders and the RTMP connection; setup creates it once, with this view
     * as its connection callback.
     */
    private RtmpCamera rtmpCamera;

    /**
     * Recordings are written to this folder and deleted from it; startRecording creates it when it
     * is absent.
     */
    private File videoFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wix_video");
    /**
     * When empty, startRecording picks a timestamped name, and that name is kept for later
     * recordings.
     */
    private String localFileName = "";

    /**
     * Degrees, indexed by currentScreenOrientation.
     */
    private Integer[] orientations = { 0, 90, 180, 270 };
    /**
     * Set by startStreaming and read by onConnectionSuccessRtmp to decide whether recording
     * starts.
     */
    private boolean shouldRecordStream = false;
    private SurfaceView cameraSurface;

    private final ThemedReactContext reactContext;

    OrientationEventListener orientationEventListener;

    //default setting
    String targetUrl = "rtmp://live.example/app/stream1";
    /**
     * If the camera's first resolution is larger than either bound, both dimensions are replaced
     * by these.
     */
    int maxWidth = 1280;
    int maxHeight = 720;
    int fps = 24;
    /**
     * startStreaming multiplies this by 1024, so 2500 is passed to prepareVideo as 2,560,000.
     */
    int videoBitrate = 2500; //in kbps
    boolean isHardwareRotatation = false;
    /**
     * Also multiplied by 1024, so 128 becomes 131,072.
     */
    int audioBitrate = 128; //in kbps
    int sampleRate = 44100;
    boolean isStereo = true;
    boolean isEchoCancler = true;
    boolean isNoiseSuppressor = true;

    /**
     * The camera used for the preview and for the display-orientation calculation; it advances
     * only when a flip succeeds.
     */
    private int cameraId = 0;

    private String path = "";

    /**
     * Starts as a Configuration orientation value; the sensor callback later replaces it with an
     * index from 0 to 3 into orientations.
     */
    int currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    public interface LiveStreamingListener {
        void onConnectionFailed();
        void onStreamStarted();
        void onStreamStopped();
        void onOrientationChanged(int orientation);
    }

    private LiveStreamingListener listener;

    public RNLiveVideoView(final ThemedReactContext context) {
        super(context);

        reactContext = context;
        setup();
    }

    private void setup() {
        cameraSurface = new SurfaceView(reactContext);
        addView(cameraSurface, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        rtmpCamera = new RtmpCamera(cameraSurface, this);

        currentScreenOrientation = reactContext.getCurrentActivity().getResources().getConfiguration().orientation;
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                // Uses the camera's first resolution string, split on "X"; for example "1920X1080"
                // gives a width of 1920 and a height of 1080.
                String[] resolutions = rtmpCamera.getResolutions().get(0).split("X");
                int w = Integer.parseInt(resolutions[0]);
                int h = Integer.parseInt(resolutions[1]);
                rtmpCamera.startPreview(cameraId,w,h);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // The preview rotation is recomputed each time the surface changes.
                setCameraDisplayOrientation();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                rtmpCamera.stopPreview();
            }
        });

        orientationEventListener = new OrientationEventListener(reactContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // index into orientations (0, 90, 180, 270)
                int newOrientation = 1;
                // Sensor degrees map to indices: 60-140 gives 2, 141-220 gives 3, 221-300 gives 0,
                // and anything else (0-59, 301-359) keeps 1. Boundary values go to the earlier
                // branch, so 140 gives 2. For example, 100 degrees selects index 2 and reports
                // 180.
                if (orientation >= 60 && orientation <= 140) {
                    newOrientation = 2;
                } else if (orientation >= 140 && orientation <= 220) {
                    newOrientation = 3;
                } else if (orientation >= 220 && orientation <= 300) {
                    newOrientation = 0;
                }

                // The listener is called only when the index changes, so small tilts inside one
                // band send nothing.
                if (newOrientation != currentScreenOrientation) {
                    currentScreenOrientation = newOrientation;

                    listener.onOrientationChanged(orientations[currentScreenOrientation]);
                }
            }
        };

        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    void setCameraDisplayOrientation() {
        WindowManager windowManager = reactContext.getCurrentActivity().getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        // Any other rotation value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera, the sum is mirrored: a sensor at 270 with the display at 90
            // gives (270+90)%360=0, then (360-0)%360=0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // For the back camera, the display angle is subtracted: a sensor at 90 with the
            // display at 90 gives (90-90+360)%360=0.
            result = (info.orientation - degrees + 360) % 360;
        }
        rtmpCamera.setPreviewOrientation(result);
    }

    public SurfaceHolder getHolder(){
        return cameraSurface.getHolder();
    }

    /* Config Functions */

    public void setLocalFileName(String filename){
        localFileName = filename;
    }

    /**
     * If a stream is already running, this call stops it and ignores url and recordStream.
     * Otherwise an oversized first resolution is clamped: 1920X1080 becomes 1280x720, and so does
     * 1280X960, whatever its aspect ratio.
     */
    public void startStreaming(String url,boolean recordStream) {
        if (!rtmpCamera.isStreaming()) {
            String[] resolutions = rtmpCamera.getResolutions().get(0).split("X");
            int width = Integer.parseInt(resolutions[0]);
            int height = Integer.parseInt(resolutions[1]);
            if (width > maxWidth || height  > maxHeight) {
                width = this.maxWidth;
                height  = this.maxHeight;
            }
            // Audio is prepared only if video preparation succeeds, and the stream starts only if
            // both succeed. If either fails, nothing starts and shouldRecordStream keeps its old
            // value.
            if (rtmpCamera.prepareVideo(
                    width,// resolution of the stream
                    height,
                    fps,
                    videoBitrate * 1024,
                    isHardwareRotatation,
                    orientations[currentScreenOrientation])) {

                if (rtmpCamera.prepareAudio(audioBitrate * 1024, sampleRate, isStereo, isEchoCancler, isNoiseSuppressor)) {
                    rtmpCamera.startStream(url);
                    shouldRecordStream = recordStream;
                }
            }
        } else {
            rtmpCamera.stopStream();
        }
    }

    public void startRecording() {
        // Runs only on API 18 or above, and only when no recording is in progress.
        if (Build.VERSION.SDK_INT >= 18 && !rtmpCamera.isRecording()) {
            try {
                if (!videoFolder.exists()) {
                    videoFolder.mkdir();
                }
                if (localFileName.isEmpty()) {
                    // The name comes from the current local time in yyyyMMdd_HHmmss form, followed
                    // by ".mp4".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    localFileName = sdf.format(new Date()) + ".mp4";
                }
                path = videoFolder.getAbsolutePath() + "/" +localFileName;
                rtmpCamera.startRecord(path);
            } catch (IOException e) {
                // If starting the recording throws IOException, stopRecord is called and the error
                // goes no further.
                rtmpCamera.stopRecord();
            }
        }
    }

    /**
     * The stream and the recording are each checked and stopped on their own.
     */
    public void stopStreaming() {
        if (rtmpCamera.isStreaming()) {
            rtmpCamera.stopStream();
        }

        if (Build.VERSION.SDK_INT >= 18 && rtmpCamera.isRecording()) {
            rtmpCamera.stopRecord();
        }
    }

    public void deleteLocalVideoFile(String fileName) {
        // An empty name does nothing, and the result of delete is ignored.
        if(!fileName.isEmpty()){
            String filePath = videoFolder.getAbsolutePath() + "/" +fileName;
            File file = new File(filePath);
            file.delete();
        }
    }

    public void setEventListener(LiveStreamingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sensor callbacks run only while the view is attached to a window: they are enabled here
        // and disabled on detach.
        if (orientationEventListener != null && orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onAuthErrorRtmp() {
    }

    @Override
    public void onAuthSuccessRtmp() {
    }

    @Override
    public void onConnectionSuccessRtmp() {
        // Recording starts only once the connection succeeds, and only when startStreaming asked
        // for it.
        if(shouldRecordStream){
            startRecording();
        }
        if (listener != null) {
            listener.onStreamStarted();
        }
    }

    @Override
    public void onConnectionFailedRtmp(final String reason) {
        // The failure reason is logged, but the listener is told only that the connection failed.
        InstrumentInjector.log_e("RNLive", "onConnectionFailedRtmp - " + reason);
        if (listener != null) {
            listener.onConnectionFailed();
        }
    }

    @Override
    public void onDisconnectRtmp() {
        if (listener != null) {
            listener.onStreamStopped();
        }
    }

    public void toggleTorch() {
        rtmpCamera.toggleTorch();
    }

    public void setTorch(boolean isOn) {
        rtmpCamera.setTorch(isOn);
    }

    public void flipCamera() {
        // If switching throws CameraOpenException, switchCamera is called once more and cameraId
        // stays the same. With two cameras, successful flips take cameraId 0, 1, 0.
        try {
            rtmpCamera.switchCamera();
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        } catch (CameraOpenException e) {
            rtmpCamera.switchCamera();
        }
    }

    public void setAutoRotate(boolean shouldAutoRotate) {
    }

    public void setRespectAspectRatio(boolean respectAspectRatio) {
    }

    public void setQuality(int value) {
    }

    /**
     * The value goes to rtmpCamera as it is, without the ×1024 applied to videoBitrate, and only
     * on API 19 (KitKat) or above.
     */
    public void setBitrateOnFly(int value) {
        if (rtmpCamera != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rtmpCamera.setVideoBitrateOnFly(value);
            }
        }
    }

    /**
     * Returns the degrees for the current orientation index.
     */
    int getCurrentOrientation() {
        return orientations[currentScreenOrientation];
    }

    int getCurrentCamera() {
        return cameraId;
    }
}
