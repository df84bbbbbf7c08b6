/*
 * An unchecked exception, so licence checks such as PESDK.init can throw it without callers having
 * to declare it.
 */
package ly.img.android;

/**
 * Thrown when the licence does not authorise the use of the SDK.
 */
public class AuthorizationException extends RuntimeException {
  public AuthorizationException(String message) {
    super(message);
  }

  public AuthorizationException(String message, Throwable cause) {
    super(message, cause);
  }
}
