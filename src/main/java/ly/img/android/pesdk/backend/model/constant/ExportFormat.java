/*
 * Pairs each export format with its file extension and MIME type.
 */
package ly.img.android.pesdk.backend.model.constant;

/**
 * The file format of an export.
 */
public enum ExportFormat {
  /** Decided at export time: the format of the source. */
  AUTO("", null),
  /**
   * The extension includes the leading dot.
   */
  IMAGE_JPEG(".jpg", "image/jpeg"),
  IMAGE_PNG(".png", "image/png"),
  VIDEO_MP4(".mp4", "video/mp4");

  public final String fileExtension;
  public final String mimeType;

  ExportFormat(String fileExtension, String mimeType) {
    this.fileExtension = fileExtension;
    this.mimeType = mimeType;
  }
}
