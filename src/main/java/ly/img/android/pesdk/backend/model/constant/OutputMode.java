package ly.img.android.pesdk.backend.model.constant;

/**
 * When the editor writes a result file.
 */
public enum OutputMode {
  /** Always, also without changes. */
  EXPORT_ALWAYS,
  /** Only if the image was changed. */
  EXPORT_IF_NECESSARY,
  /** Never; only the settings list is handed back. */
  EXPORT_ONLY_SETTINGS_LIST
}
