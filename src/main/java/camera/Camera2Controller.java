/*
 * Runs a Camera2 preview on a TextureView and feeds the luminance of each preview frame to
 * DecodeManager for barcode reading. open() starts a background HandlerThread and then calls
 * openCamera, either at once or from the surface texture listener once the view is ready.
 * openCamera picks back or front camera ids, then setupCameraOutputs chooses sizes and creates the
 * ImageReaders, and configureTransform fits the preview. The camera is then opened under a
 * one-permit semaphore; onOpened builds the repeating request, createCaptureSession configures the
 * outputs, and onConfigured starts the repeating preview through updatePreview. Each analysis
 * frame is cropped to the displayed area and decoded on a thread pool, one decode at a time, while
 * stopCamera and closeCamera tear everything down in reverse.
 */
package camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.Resolutions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * All state sits in public mutable fields that are read and written from the main looper, the
 * background handler thread and the executor threads; the static fields are shared by every
 * instance.
 */
public final class Camera2Controller {
    @SuppressLint({"StaticFieldLeak"})
    public static Camera2Controller instance = null;
    /**
     * Rebuilt on each configureTransform call with the same per-axis scale as the view transform,
     * but without the display rotation.
     */
    public static Matrix previewMatrix = null;
    /**
     * Written by setupCameraOutputs from chooseOptimalSize, using the view size with width and
     * height swapped when the sensor and the display are rotated against each other.
     */
    public static Size previewSize = null;
    /**
     * The largest YUV_420_888 output by area; it sizes the JPEG captureReader and becomes the
     * capture size in MAX_DOF mode.
     */
    public static Size maxSize = null;
    /**
     * Set by a decode task while it runs; the analysis listener drops frames while it is true, so
     * at most one decode is in progress.
     */
    public boolean decoding = false;
    /**
     * With a SynchronousQueue nothing is buffered: once all 5 threads are busy, a new task is
     * handed to DiscardRejectedHandler and that frame is skipped.
     */
    public final ThreadPoolExecutor executor;
    public CaptureRequest.Builder requestBuilder;
    public PreviewTextureView textureView;
    public String cameraId;
    /**
     * Kept so that onOpened can build the request and onClosed can reopen with the same template.
     */
    public int requestTemplate;
    public CameraDevice cameraDevice;
    public ImageReader analysisReader;
    public ImageReader captureReader;
    public CameraCaptureSession captureSession;
    public Surface previewSurface;
    public Size captureSize;
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    /**
     * Both id sets are filled once in the constructor from LENS_FACING, and openCamera chooses
     * between them.
     */
    public final HashSet frontCameraIds = new HashSet();
    public final HashSet backCameraIds = new HashSet();
    public boolean useFrontCamera = false;
    public final Context context;
    public int sensorOrientation;
    public final CameraManager cameraManager;
    /**
     * Acquired before cameraManager.openCamera and in closeCamera; the permit is given back in
     * onOpened, onDisconnected and onError, and in closeCamera's finally block.
     */
    public final Semaphore cameraLock;
    /**
     * Read only in onOpened, so a change takes effect on the next open.
     */
    public Boolean flashEnabled;
    /**
     * When true at onClosed, open is posted again with the stored template and view; it is cleared
     * once a session configures or fails.
     */
    public boolean reopenPending;
    /**
     * True from onOpened until onClosed; closeCamera does nothing while it is false.
     */
    public boolean cameraOpened;
    /**
     * Starts true; after the first failed session configuration it is cleared, and the retry uses
     * only the preview and analysis surfaces.
     */
    public boolean useCaptureReader;
    /**
     * The crop size of the latest analysis frame, written by the listener before it submits the
     * decode task, which reads them when it starts.
     */
    public int analysisWidth, analysisHeight;

    public final Resolutions resolution;
    public final TextureView.SurfaceTextureListener surfaceTextureListener;
    public final CameraDevice.StateCallback cameraStateCallback;

    public final ImageReader.OnImageAvailableListener analysisListener;

    public final ImageReader.OnImageAvailableListener captureListener;
    /**
     * Frames are dropped when this is true together with the c field of DecodeManager.a(context).
     */
    public boolean scanPaused;

    /**
     * Replaces the executor's default policy, which would throw RejectedExecutionException inside
     * the analysis listener when the pool is full; the frame is simply not decoded.
     */
    public static final class DiscardRejectedHandler implements RejectedExecutionHandler {
        @Override
        public final void rejectedExecution(@NonNull Runnable r, @NonNull ThreadPoolExecutor executor) {
            // Rejected tasks are dropped
        }
    }

    /**
     * Sets the defaults, builds every listener and callback, creates the executor and sorts the
     * camera ids by lens facing once, so cameras added later are not seen.
     */
    public Camera2Controller(@NonNull Context context) {
        this.flashEnabled = Boolean.FALSE;
        this.useCaptureReader = true;
        this.reopenPending = false;
        this.cameraOpened = false;
        this.cameraLock = new Semaphore(1);
        this.scanPaused = false;
        this.resolution = Resolutions.AUTO;
        this.surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            // Reached only when open() found the view not yet available, so the camera opens with
            // the size the texture reports.
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                openCamera(width, height, useFrontCamera);
            }

            // Only the transform is recomputed; the camera is not reopened, so the capture size
            // stays as chosen at open.
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                configureTransform(width, height);
            }

            // Closes the camera before the texture goes away, so the session no longer targets a
            // surface built on it.
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                if (cameraDevice != null) {
                    closeCamera();
                    cameraDevice = null;
                }
                return false;
            }

            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        };
        this.cameraStateCallback = new CameraDevice.StateCallback() {
            // The reopen runs open on the main looper rather than on the background thread
            // delivering this callback, as open starts a new background thread of its own.
            public void onClosed(@NonNull CameraDevice camera) {
                cameraOpened = false;
                if (reopenPending) {
                    new Handler(context.getMainLooper())
                            .post(() -> open(requestTemplate, textureView, useFrontCamera));
                }
                super.onClosed(camera);
            }

            public void onOpened(@NonNull CameraDevice cameraDevice) {
                // The permit taken in openCamera is returned first, so a closeCamera waiting on it
                // can proceed.
                cameraLock.release();
                cameraOpened = true;
                Camera2Controller.this.cameraDevice = cameraDevice;
                int template = requestTemplate;
                SurfaceTexture surface = textureView.getSurfaceTexture();
                // The preview buffer gets the same size as the analysis reader, which
                // computeDisplaySize relies on when it maps captureSize through the view
                // transform.
                surface.setDefaultBufferSize(captureSize.getWidth(), captureSize.getHeight());//spécifie taille du buffer pour la prévisualisation
                previewSurface = new Surface(surface);//surface où sera affiché le flux vidéo
                try {
                    // The repeating request targets the preview and the analysis reader only, so
                    // it never produces JPEG images in captureReader.
                    requestBuilder = cameraDevice.createCaptureRequest(template);//créer requete de capture avec le type de flux demandé
                    requestBuilder.addTarget(previewSurface);//ajoute surface comme destination de la prévisualisation
                    requestBuilder.addTarget(analysisReader.getSurface());//ajouter la surface de l'analyse d'images
                    requestBuilder.set(
                            CaptureRequest.FLASH_MODE,
                            flashEnabled ?
                                    CaptureRequest.FLASH_MODE_TORCH :
                                    CaptureRequest.FLASH_MODE_OFF
                    );//configurer le flash, l'allumer ou l'éteindre
                    cameraDevice.createCaptureRequest(
                            CameraDevice.TEMPLATE_STILL_CAPTURE
                    ).addTarget(captureReader.getSurface());//crée une deuxième requête de capture pour l'image fixe
                    // Must come after requestBuilder is built, because onConfigured calls
                    // updatePreview, which builds its request from requestBuilder.
                    createCaptureSession(previewSurface);//créer une session de capture avec la surface de prévisualisation comme cible
                } catch (CameraAccessException e) {
                    b.e(e.getMessage());
                } catch (IllegalStateException ignored) {
                }
            }

            // The permit is returned and the device closed; clearing cameraDevice makes a pending
            // onConfigured return early.
            public void onDisconnected(@NonNull CameraDevice camera) {
                cameraLock.release();
                camera.close();
                cameraDevice = null;
            }

            // Returns the open permit so later opens or closes do not wait for it, picks a message
            // by error code, and then closes the device.
            public void onError(@NonNull CameraDevice cameraDevice, int error) {
                cameraLock.release();
                switch (error) {
                    case 1:
                        b.e("Camera device is in use already.");
                        break;
                    case 2:
                        b.e("Camera device could not be opened because there are too many other open camera devices.");
                        break;
                    case 3:
                        b.e("Camera device could not be opened due to a device policy.");
                        break;
                    case 4:
                        b.e("Camera device has encountered a fatal error.");
                        break;
                    default:
                        if (error == 5) {
                            b.e("Camera service has encountered a fatal error.");
                        }
                }
                stopRepeatingCapture();
                updatePreview();
                cameraDevice.close();
            }
        };

        this.analysisListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                try {
                    // Get the latest image
                    Image image = reader.acquireLatestImage();
                    // Frames that arrive while a decode is running are dropped rather than queued.
                    if (image == null || decoding) {
                        if (image != null) {
                            image.close();
                        }
                        return;
                    }

                    if (DecodeManager.a(context).c && scanPaused) {
                        image.close();
                        return;
                    }

                    // Frame dimensions
                    int width = image.getWidth();
                    int height = image.getHeight();

                    // Extract Y plane (luminance data)
                    Image.Plane yPlane = image.getPlanes()[0];
                    int yRowStride = yPlane.getRowStride();

                    // Allocate Y data array for decoding
                    byte[] yData = new byte[width * height];
                    for (int y = 0; y < height; y++) {
                        yPlane.getBuffer().position(y * yRowStride);
                        yPlane.getBuffer().get(yData, y * width, width);
                    }

                    // Calculate crop area
                    Size captureSize = computeDisplaySize(Camera2Controller.this);
                    int targetWidth = captureSize.getWidth();
                    int targetHeight = captureSize.getHeight();

                    int startX = Math.max((width - targetWidth) / 2, 0);
                    int startY = Math.max((height - targetHeight) / 2, 0);

                    // Set final cropping dimensions
                    analysisWidth = Math.min(targetWidth, width - startX);
                    analysisHeight = Math.min(targetHeight, height - startY);

                    // Crop the Y data
                    final byte[] croppedYData = new byte[analysisWidth * analysisHeight];
                    for (int y = 0; y < analysisHeight; y++) {
                        System.arraycopy(
                                yData,
                                (startY + y) * width + startX,
                                croppedYData,
                                y * analysisWidth,
                                analysisWidth
                        );
                    }

                    // Pass the cropped Y data to the executor for decoding
                    executor.execute(() -> {
                        // Checked again inside the task, because another task may have started
                        // between the listener's check and this one.
                        if (!decoding) {
                            decoding = true;
                            int frameWidth = analysisWidth;
                            int frameHeight = analysisHeight;

                            // Locking on the controller keeps decode calls from different pool
                            // threads from running at the same time.
                            synchronized (Camera2Controller.this) {
                                try {
                                    // The stride argument equals the frame width because the
                                    // cropped buffer has no row padding.
                                    com.honeywell.barcode.BarcodeResult[] barcodeResults = DecodeManager.a(
                                            context
                                    ).c(
                                            frameWidth,
                                            frameHeight,
                                            frameWidth,
                                            croppedYData
                                    );

                                    // A non-empty result array goes to
                                    // PluginManager.dispatchResults; an empty one leads to
                                    // PluginManager.checkPlugins instead.
                                    if (barcodeResults.length > 0) {
                                        com.honeywell.plugins.PluginManager.dispatchResults(barcodeResults);
                                    } else {
                                        com.honeywell.plugins.PluginManager.checkPlugins();
                                    }
                                } catch (Exception e) {
                                    b.d(e);
                                }
                            }
                            // Exceptions from the decode are caught inside the lock, so the flag
                            // is also cleared after a failing decode and the listener resumes.
                            decoding = false;
                        }
                    });

                    // Close the image to release resources
                    image.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        this.captureListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // A JPEG image carries its compressed bytes in a single plane, and the buffer
                // capacity gives their length.
                Image image = captureReader.acquireLatestImage();
                ByteBuffer captureBuffer = image.getPlanes()[0].getBuffer();
                byte[] frameData = new byte[captureBuffer.capacity()];
                captureBuffer.get(frameData);

                // Closing returns the buffer to the reader, which was created with room for one
                // image only.
                image.close();
            }
        };
        this.context = context;
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        // The pool keeps 3 core threads; up to 2 more are added on demand and stop after 60
        // seconds idle.
        executor = new ThreadPoolExecutor(3, 5, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        // Add rejection handler to discard excess tasks instead of crashing
        executor.setRejectedExecutionHandler(new DiscardRejectedHandler());
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();

            for (String cameraId : cameraIdList) {
                // Cameras that are neither front nor back facing, such as external ones, go into
                // neither set.
                Integer cameraFacing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (cameraFacing != null && cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    frontCameraIds.add(cameraId);
                } else if (cameraFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    backCameraIds.add(cameraId);
                }
            }
        } catch (CameraAccessException e) {
            b.d(e);
        }
    }

    /**
     * Among sizes at least as large as the view in both dimensions, it tracks the smallest ratio
     * at or above the desired one (far) and the largest ratio at or below it (near), then returns
     * the closer of the two. For a 1000x800 view (1.25), with 1280x960 (1.33) and 1600x1600 (1.0),
     * the far gap is 0.08 and the near gap is 0.25, so 1280x960 wins; if nothing qualifies, both
     * candidates stay 1920x1080.
     */
    public static Size chooseOptimalSize(Size[] sizes, int viewWidth, int viewHeight) {
        float near, far = Float.MAX_VALUE, minDiv = Float.MIN_VALUE;
        // The ratio is kept as a float, so 1920 by 1080 gives about 1.78 and 1080 by 1920 about
        // 0.56.
        float desiredRatio = (float) viewWidth / viewHeight;
        Size nearWight = new Size(1920, 1080);
        Size farWight = new Size(1920, 1080);

        for (Size size : sizes) {
            // Uses the same float ratio as the desired ratio.
            float aspectRatio = (float) size.getWidth() / size.getHeight();
            // A size whose ratio equals the desired ratio exactly goes to far, so a 1920x1080 view
            // with a 1920x1080 size gives a far gap of 0 and returns that size.
            if (size.getWidth() >= viewWidth && size.getHeight() >= viewHeight && far >= aspectRatio && aspectRatio >= desiredRatio) {
                far = aspectRatio;
                farWight = size;
            } else if (size.getWidth() >= viewWidth && size.getHeight() >= viewHeight && minDiv <= aspectRatio && aspectRatio <= desiredRatio) {
                minDiv = aspectRatio;
                nearWight = size;
            }
        }

        near = far - desiredRatio;
        float minDiff = desiredRatio - minDiv;

        // On equal gaps the strict comparison picks the near candidate.
        return (near < minDiff) ? farWight : nearWight;
    }

    /**
     * Maps a capture-sized rectangle through the inverse of the view transform to find how much of
     * the frame the view shows. With an identity transform at rotation 0, a 1920x1080 capture
     * returns 1920x1080 and nothing is cropped; if the transform doubles the view's x scale, the
     * mapped rectangle becomes 540 by 1920 and the result is 1920x540.
     */
    public static Size computeDisplaySize(Camera2Controller controller) {
        // Get the current transform matrix of the TextureView
        Matrix textureMatrix = controller.textureView.getTransform(null);

        // Invert the matrix to map from screen to texture space
        Matrix inverseMatrix = new Matrix();
        // A transform that cannot be inverted leaves inverseMatrix as the identity, so the full
        // capture size is returned.
        textureMatrix.invert(inverseMatrix);

        // Get the rotation of the display
        int rotationDegrees;
        int rotation = controller.textureView.getDisplay().getRotation();

        // Adjust for display rotation
        switch (rotation) {
            case Surface.ROTATION_0: rotationDegrees = 0; break;
            case Surface.ROTATION_90: rotationDegrees = 90; break;
            case Surface.ROTATION_180: rotationDegrees = 180; break;
            case Surface.ROTATION_270: rotationDegrees = 270; break;
            default: rotationDegrees = 0;
        }

        // Set up a rectangle with the capture resolution dimensions
        int captureWidth = controller.captureSize.getWidth();
        int captureHeight = controller.captureSize.getHeight();
        RectF previewRect = null;

        // Adjust for rotation
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            // At 0 and 180 degrees the capture width and height are swapped before mapping and
            // swapped back on return, so the result is again in frame orientation.
            previewRect = new RectF(0, 0, captureHeight, captureWidth);
            inverseMatrix.mapRect(previewRect);
        } else {
            previewRect = new RectF(0, 0, captureWidth, captureHeight);
            inverseMatrix.mapRect(previewRect);
        }

        // Map the rectangle coordinates to the texture space
        if (rotationDegrees == 0 || rotationDegrees == 180) {
            return new Size((int) previewRect.height(), (int) previewRect.width());
        }
        return new Size((int) previewRect.width(), (int) previewRect.height());
    }


    /**
     * Filters the sizes according to the resolution mode and returns the largest remaining one by
     * area, or sizes[0] when none remain; a mode not handled here leaves the list empty. In AUTO
     * mode a 1920x1080 preview with 3840x2160, 1920x1080 and 1280x720 available yields 1920x1080,
     * since 3840x2160 exceeds 5,000,000 pixels.
     */
    public final Size chooseCaptureSize(Size[] sizes, Size previewSize) {
        List listSizes = new ArrayList();
        int width = previewSize.getWidth();
        int height = previewSize.getHeight();

        if (resolution == Resolutions.AUTO) { //if autoresolution
            for (Size item : sizes) {
                // Ratios are compared as floats, so e.g. 1920 by 1080 and 1280 by 720 match a
                // 1920 by 1080 preview but 1440 by 1080 does not; the limit is 5,000,000 pixels.
                if ((float) item.getWidth() / item.getHeight() == (float) width / height && item.getWidth() * item.getHeight() <= 5000000) {
                    listSizes.add(item); //add sizes with the preview's ratio
                    //and at most 5 million pixels
                }
            }
        } else if (resolution == Resolutions.FULL_HD) { //if resolution is full HD
            listSizes = new ArrayList(); //clear the lists of sizes
            for (Size square : sizes) { // for the sizes available
                // width / height is integer division here, so 1920x1080 and 1440x1080 both give 1
                // and pass, while 1080x1920 gives 0 and 3840x1080 gives 3 and both fail.
                if (Math.round(square.getWidth() / square.getHeight()) == Math.round(1.0f) && square.getWidth() * square.getHeight() <= 2073600) {
                    listSizes.add(square); //add sizes with a ratio rounding to 1
                    //and at most 1920 x 1080 pixels
                }
            }
        } else if (resolution == Resolutions.UHD) { //if resolution is UHD
            listSizes = new ArrayList(); //clear the lists of sizes
            for (Size square : sizes) { // for the sizes available
                if (Math.round(square.getWidth() / square.getHeight()) == Math.round(1.0f) && square.getWidth() * square.getHeight() <= 8294400) {
                    listSizes.add(square); //add sizes with a ratio rounding to 1
                    //and at most 3840 x 2160 pixels
                }
            }
        }

        if (listSizes.size() > 0) {
            return (Size) Collections.max(listSizes, new SizeAreaComparator());
        }
        return sizes[0];
    }

    /**
     * The repeating request is stopped before the device is closed, so no new frames are requested
     * during teardown.
     */
    public final void stopCamera() {
        stopRepeatingCapture();
        closeCamera();
    }

    /**
     * Waits for the open permit so it does not run during an open, then releases the session,
     * device, readers, background thread and preview surface in that order.
     */
    public final void closeCamera() {
        if (!this.cameraOpened) {
            return;
        }
        Semaphore semaphore = this.cameraLock;
        try {
            semaphore.acquire();
            CameraCaptureSession cameraCaptureSession = this.captureSession;
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
                this.captureSession = null;
            }
            CameraDevice cameraDevice2 = this.cameraDevice;
            if (cameraDevice2 != null) {
                cameraDevice2.close();
            }
            ImageReader imageReader = this.analysisReader;
            if (imageReader != null) {
                imageReader.close();
                this.analysisReader = null;
            }
            ImageReader imageReader2 = this.captureReader;
            if (imageReader2 != null) {
                imageReader2.close();
                this.captureReader = null;
            }
            if (this.backgroundThread != null) {
                stopBackgroundThread();
            }
            Surface surface = this.previewSurface;
            if (surface != null) {
                surface.release();
            }
        } catch (InterruptedException e2) {
            // Interruption is turned into an unchecked exception; the finally block still returns
            // the permit.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e2);
        } finally {
            semaphore.release();
        }
    }

    /**
     * Computes per-axis scales so the preview fills the view, then rotates by the negative display
     * rotation around the view centre. With sensor orientation 90, rotation 0, a 1920x1080 preview
     * and a 1080x2340 view, the axes are not aligned, the rotated ratio 0.5625 exceeds the view's
     * 0.4615, and the x scale becomes (1080/1920)*(2340/1080) = 1.22, cutting off the sides.
     */
    public final void configureTransform(int viewWidth, int viewHeight) {
        // Returns early when called before a view or capture size exists, as happens when the
        // size-changed callback fires before setup.
        if (this.textureView == null || this.captureSize == null || this.context == null) {
            return;
        }

        RectF viewRect = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
        int previewWidth = this.captureSize.getWidth();
        int previewHeight = this.captureSize.getHeight();
        int currentOrientation = this.sensorOrientation;
        int orientationDegrees = currentOrientation == 0 ? 0 : currentOrientation;
        int sensorRotation = (360 - orientationDegrees) % 360;
        int rotation = this.textureView.getDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        // Java's % keeps the sign, so a sensor rotation of 0 with display rotation 90 gives -90
        // and counts as not aligned, while -180 gives 0 and counts as aligned.
        boolean sensorAlignedWithDisplay = (sensorRotation - rotation) % 180 == 0;
        float rotatedWidth = sensorAlignedWithDisplay ? previewWidth : previewHeight;
        float rotatedHeight = sensorAlignedWithDisplay ? previewHeight : previewWidth;
        boolean viewNarrower = viewRect.width() / viewRect.height() < rotatedWidth / rotatedHeight;
        Matrix matrix = new Matrix();
        previewMatrix = new Matrix();
        PointF finalscale;
        if (viewNarrower) {
            int orientation = this.sensorOrientation;
            if (orientation == 180 || orientation == 0) {
                if (rotation == 90 || rotation == 270) {
                    finalscale = new PointF((rotatedHeight / rotatedWidth) * (viewRect.height() / viewRect.width()), 1.0f);
                } else {
                    finalscale = new PointF(1.0f, 1.0f);
                }
            } else {
                float s = ((float) previewHeight / previewWidth) * (viewRect.height() / viewRect.width());
                finalscale = new PointF(s, 1.0f);
            }
        } else {
            int orientation = this.sensorOrientation;
            if (orientation == 180 || orientation == 0) {
                if (rotation == 90 || rotation == 270) {
                    finalscale = new PointF(1.0f, (viewRect.width() / viewRect.height()) * (rotatedWidth / rotatedHeight));
                } else {
                    finalscale = new PointF(1.0f, 1.0f);
                }
            } else {
                finalscale = new PointF(1.0f, ((float) previewWidth / previewHeight) * (viewRect.width() / viewRect.height()));
            }
        }

        // At 90 or 270 degrees both axes get an extra uniform scale by the rotated aspect ratio.
        if (rotation != 0 && rotation != 180) {
            if (viewNarrower) {
                float s = rotatedWidth / rotatedHeight;
                finalscale.x *= s;
                finalscale.y *= s;
            } else {
                float s = rotatedHeight / rotatedWidth;
                finalscale.x *= s;
                finalscale.y *= s;
            }
        }

        matrix.setScale(finalscale.x, finalscale.y, viewRect.centerX(), viewRect.centerY());
        previewMatrix.setScale(finalscale.x, finalscale.y, viewRect.centerX(), viewRect.centerY());

        if (rotation != 0) {
            // The rotation is applied after the scale, so the scale factors act on the unrotated
            // preview.
            matrix.postRotate((0 - rotation), viewRect.centerX(), viewRect.centerY());
        }
        this.textureView.setTransform(matrix);
    }

    /**
     * Uses the first camera in the set that has a stream configuration map and returns right after
     * it; HashSet iteration order is unspecified, so with several ids the choice is not fixed. In
     * portrait (ROTATION_0) with a sensor at 90 degrees, swappedDimensions is set and a 1080x2340
     * view is passed on as 2340x1080.
     */
    public final void setupCameraOutputs(int viewWidth, int viewHeight, HashSet cameraIds) {
        int displayRotation;
        boolean swappedDimensions = false;
        try {
            for (Object collectionNumber : cameraIds) {
                final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics((String) collectionNumber);

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) { continue; }

                displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    default:
                        b.e("Display rotation is invalid: " + displayRotation);
                }
                maxSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new SizeAreaComparator());

                // View dimensions are swapped when sensor and display are rotated against each other
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        swappedDimensions ? viewHeight : viewWidth,
                        swappedDimensions ? viewWidth : viewHeight);
                // MAX_DOF bypasses chooseCaptureSize and uses the largest YUV size directly.
                if (resolution == Resolutions.MAX_DOF) {
                    captureSize = maxSize;
                } else {
                    captureSize = chooseCaptureSize(map.getOutputSizes(ImageFormat.YUV_420_888), previewSize);
                }

                // The analysis reader uses the capture size with two images, so acquireLatestImage
                // can skip to the newest; the JPEG reader uses maxSize with one.
                analysisReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.YUV_420_888, 2);
                analysisReader.setOnImageAvailableListener(this.analysisListener, backgroundHandler);

                captureReader = ImageReader.newInstance(maxSize.getWidth(), maxSize.getHeight(), ImageFormat.JPEG, 1);
                captureReader.setOnImageAvailableListener(this.captureListener, backgroundHandler);

                // cameraId is set only when a camera qualified; otherwise it keeps its previous
                // value.
                cameraId = (String) collectionNumber;
                return;
            }
        } catch (CameraAccessException e2) {
            e2.printStackTrace();
        } catch (NullPointerException e3) {
            b.d(e3);
        }
    }

    @SuppressLint("MissingPermission")
    public final void open(int templateType, PreviewTextureView pTextureView, boolean useFrontCamera) {

        this.requestTemplate = templateType;
        this.textureView = pTextureView;

        try {
            backgroundThread = new HandlerThread("Camera_2_Manager");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        } catch (Exception e) {
            b.e(e.getMessage());
        }

        if (pTextureView.isAvailable()) {
            openCamera(pTextureView.getWidth(), pTextureView.getHeight(), useFrontCamera);
        } else {
            pTextureView.setSurfaceTextureListener( surfaceTextureListener );
        }
    }

    /**
     * quitSafely lets messages that are already due run, and join waits for the thread to end; the
     * references are cleared only after a successful join.
     */
    public final void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                final Thread tt = backgroundThread;
                if (tt != null) {
                    tt.join();
                    backgroundThread = null;
                    backgroundHandler = null;
                }
            } catch (InterruptedException e) {
                b.e(e.getMessage());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * abortCaptures drops in-flight requests before the repeating request is stopped; without a
     * session nothing happens.
     */
    public final void stopRepeatingCapture() {
        try {
            final CameraCaptureSession session = captureSession;
            if (session != null) {
                session.abortCaptures();
                captureSession.stopRepeating();
            }
        } catch (CameraAccessException e) {
            b.e(e.getMessage());
        }
    }

    /**
     * Every surface a request targets must be in the session outputs, and the preview and analysis
     * surfaces are in both lists. If configuration fails with the capture reader included, it
     * retries once without it; a second failure does not retry, as the flag is already false.
     */
    public final void createCaptureSession(Surface surface) {
        try {
            List outputs = useCaptureReader
                    ? Arrays.asList(surface, analysisReader.getSurface(), captureReader.getSurface())
                    : Arrays.asList(surface, analysisReader.getSurface());
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    b.e("Could not configure capture session.");
                    if (reopenPending) {
                        reopenPending = false;
                    }
                    if (useCaptureReader) {
                        useCaptureReader = false;
                        createCaptureSession(surface);
                    }
                }

                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The device may have been closed or disconnected while the session was
                    // configuring; in that case the session is not kept.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    updatePreview();
                    if (reopenPending) {
                        reopenPending = false;
                    }
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            b.e(e.getMessage());
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Starts the repeating request built from the current requestBuilder on the background
     * handler; without both a session and a builder it does nothing.
     */
    public final void updatePreview() {
        try {
            final CameraCaptureSession session = captureSession;
            final CaptureRequest.Builder requestB = requestBuilder;
            if (session != null && requestB != null) {
                session.setRepeatingRequest(requestB.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                        // The autofocus state is read but needs no action
                        Integer afState = partialResult.get(CaptureResult.CONTROL_AF_STATE);
                        if (afState != null) {
                            int stateValue = afState;
                            if (stateValue == 2 || afState == 4) {
                                return;
                            }
                        }
                    }

                    @Override
                    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                        // The autofocus state is read but needs no action
                        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                        if (afState != null) {
                            int stateValue = afState;
                            if (stateValue == 2 || afState == 4) {
                                return;
                            }
                        }
                    }
                },backgroundHandler);
            }
        } catch (CameraAccessException e) {
            b.e(e.getMessage());
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * A permission check result other than 0 (PERMISSION_GRANTED) closes any open camera and
     * returns; otherwise the camera set is chosen, outputs and transform are set up, and the
     * camera is opened under the semaphore.
     */
    public final void openCamera(int width, int height, boolean wantFrontCamera) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != 0) { // do we have permission to use the camera
            closeCamera();
            return;
        }

        try {
            HashSet idsToUse;
            // The back cameras are used unless the front one is requested or none exist, so asking
            // for back with no back camera falls to the front set; if that is empty too, setup is
            // skipped and cameraId is left unchanged.
            if (!wantFrontCamera && !this.backCameraIds.isEmpty()) { // make back camera the priority
                idsToUse = this.backCameraIds;
                this.useFrontCamera = false;
                setupCameraOutputs(width, height, idsToUse);
            } else {
                idsToUse = this.frontCameraIds;
                if (!idsToUse.isEmpty()) {
                    this.useFrontCamera = true;
                    setupCameraOutputs(width, height, idsToUse);
                }
            }
        } catch (NullPointerException e) {
            b.d(e);
        }

        configureTransform(width, height);
        try {
            // The permit is released in each state callback, so a second open waits until the
            // first has opened, disconnected or failed, for up to 2.5 seconds.
            if (!this.cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // Any state callback returns the permit, and onOpened then continues the setup on the
            // background thread.
            cameraManager.openCamera(this.cameraId, this.cameraStateCallback, this.backgroundHandler);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
