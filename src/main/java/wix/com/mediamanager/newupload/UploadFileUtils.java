package wix.com.mediamanager.newupload;

import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;

public final class UploadFileUtils {
    public static final class CompressionOptions {
        /**
         * The constructor takes width, height, quality, which is not the order the fields are
         * declared in.
         */
        public static final CompressionOptions DEFAULT = new CompressionOptions(0, 0, 0);
        public final int quality;
        public final int width;
        public final int height;

        public CompressionOptions(int width, int height, int quality) {
            this.width = width;
            this.height = height;
            this.quality = quality;
        }
    }

    /**
     * Creates directory compressed_<millis> under the app's external Documents folder and returns
     * prefix inside it, without creating that file. For example, prefix "a.jpg" at 1000 gives
     * compressed_1000/a.jpg. Calls within the same millisecond share a directory.
     */
    public static File createCompressedFile(ReactApplicationContext reactContext, String prefix) {
        File dir = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File newFile = new File(dir, "compressed_" + System.currentTimeMillis());
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return new File(newFile, prefix);
    }

    public static String toFileUri(String filePath) {
        // Null and empty input are returned unchanged.
        if (filePath == null || filePath.isEmpty()) {
            return filePath;
        }

        try {
            File sourceFile = new File(filePath);
            Uri fileUri = Uri.fromFile(sourceFile);
            return fileUri.toString();
        } catch (Exception e) {
            return "file://" + filePath;
        }
    }

    /**
     * Converts a file:// URI to a plain file path
     *
     * @param uri The file URI to convert
     * @return Path string (without file:// prefix)
     */
    public static String fromFileUri(String uri) {
        // A null uri throws NullPointerException here, unlike toFileUri.
        if (uri.startsWith("file://")) {
            final Uri parsed = Uri.parse(uri);
            final String path = parsed.getPath();

            if (path != null) {
                return path;
            }

            // Fallback: simple prefix removal if getPath() returns null
            return uri.substring(7);
        }

        return uri;
    }
}
