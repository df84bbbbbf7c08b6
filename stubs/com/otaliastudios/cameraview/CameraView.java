// Stand-in for the otaliastudios CameraView library's CameraView. There is no camera device here: the stand-in opens
// when its lifecycle owner resumes and closes when it pauses, a taken picture is a JPEG of the sensor's frame (a plain
// frame whose colour tells the facing and flash apart), and a recorded video is the file given to takeVideo.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout implements DefaultLifecycleObserver {
    static final int FRAME_WIDTH = 640;
    static final int FRAME_HEIGHT = 480;

    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private Mode mode = Mode.PICTURE;
    private Audio audio = Audio.ON;
    private Flash flash = Flash.OFF;
    private Facing facing = Facing.BACK;
    private boolean opened;
    private File videoFile;

    public CameraView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // Unlike CameraView, a null owner throws here, and an earlier owner is not unhooked, so it
        // keeps driving this view.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        open();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        close();
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        CameraOptions options = new CameraOptions(facing == Facing.BACK
                ? Arrays.asList(Flash.OFF, Flash.ON, Flash.AUTO, Flash.TORCH) : Arrays.asList(Flash.OFF));
        post(() -> {
            for (CameraListener listener : listeners) {
                listener.onCameraOpened(options);
            }
        });
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        post(() -> {
            for (CameraListener listener : listeners) {
                listener.onCameraClosed();
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public boolean isTakingVideo() {
        return videoFile != null;
    }

    public void takePicture() {
        if (!opened || mode != Mode.PICTURE) {
            throw new IllegalStateException("Can't take a picture while the camera is closed or in " + mode + " mode");
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        PictureResult result = new PictureResult(jpeg.toByteArray());
        post(() -> {
            for (CameraListener listener : listeners) {
                listener.onPictureTaken(result);
            }
        });
    }

    public void takeVideo(File file) {
        if (!opened || mode != Mode.VIDEO) {
            throw new IllegalStateException("Can't record a video while the camera is closed or in " + mode + " mode");
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Can't record into " + file, e);
        }
        videoFile = file;
    }

    public void stopVideo() {
        File file = videoFile;
        if (file == null) {
            return;
        }
        videoFile = null;
        VideoResult result = new VideoResult(file);
        post(() -> {
            for (CameraListener listener : listeners) {
                listener.onVideoTaken(result);
            }
        });
    }

    private int frameColor() {
        int base = facing == Facing.BACK ? Color.rgb(40, 90, 160) : Color.rgb(160, 90, 40);
        return flash == Flash.TORCH || flash == Flash.ON ? Color.rgb(230, 230, 200) : base;
    }
}
