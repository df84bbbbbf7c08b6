package ly.img.android;

/**
 * Thrown when the content of a licence file cannot be read as a licence.
 */
public class LicenseInvalidException extends Exception {
  public LicenseInvalidException(String message) {
    super(message);
  }

  public LicenseInvalidException(String message, Throwable cause) {
    super(message, cause);
  }
}
