package ly.img.android.pesdk.backend.model.constant;

/**
 * Where an export is written.
 */
public enum OutputType {
  /** A temporary file. */
  TEMP,
  /** The URI the host set. */
  USER_URI,
  /** A new entry in the gallery. */
  GALLERY_URI
}
