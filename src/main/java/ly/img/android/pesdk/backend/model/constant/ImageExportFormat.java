/*
 * Limits export formats to the image ones, each tied to its ExportFormat.
 */
package ly.img.android.pesdk.backend.model.constant;

/**
 * The image formats the photo editor can export to.
 */
public enum ImageExportFormat {
  AUTO(ExportFormat.AUTO),
  JPEG(ExportFormat.IMAGE_JPEG),
  PNG(ExportFormat.IMAGE_PNG);

  public final ExportFormat exportFormat;

  ImageExportFormat(ExportFormat exportFormat) {
    this.exportFormat = exportFormat;
  }
}
