// Stand-in for the otaliastudios CameraView library's VideoResult: the file a video was recorded into.
package com.otaliastudios.cameraview;

import androidx.annotation.Nullable;
import java.io.File;

public class VideoResult {
    @Nullable
    private final File file;

    public VideoResult(@Nullable File file) {
        this.file = file;
    }

    @Nullable
    public File getFile() {
        return file;
    }
}
