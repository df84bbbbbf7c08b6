/*
 * Defines an unchecked exception with a fixed message; creating one also starts a background
 * thread that runs ForbiddenUseNotifier with the given context.
 */
package ly.img.android;

import android.content.Context;

/**
 * This exception is thrown on licensing issues.
 */
public class ForbiddenUseException extends RuntimeException {
  /**
   * Starts a thread that reports the app's package name.
   */
  public ForbiddenUseException(Context context) {
    super("Your IP has been forwarded to our legal department. \n Don't try again and have a nice day!");
    new Thread(new ForbiddenUseNotifier(context)).start();
  }
}
