/*
 * Shows a long toast with the expiry time. expiresAt is in seconds and is multiplied by 1000 for
 * Date, and run must happen on a looper thread.
 */
package ly.img.android;

import android.widget.Toast;

import java.util.Date;

public final class LicenseExpiryNotifier implements Runnable {
  public final License license;
  public final long expiresAt;

  public LicenseExpiryNotifier(License license, long expiresAt) {
    this.license = license;
    this.expiresAt = expiresAt;
  }

  @Override
  public void run() {
    Toast.makeText(SdkUtils.getContext(), "Your PESDK license expire soon at: " + new Date(expiresAt * 1000).toString(), Toast.LENGTH_LONG
    ).show();
  }
}
