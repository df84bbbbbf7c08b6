/*
 * When run, sends one request to a fixed licensing endpoint, with the app's package name as the id
 * parameter. The connection goes through FS and is connected but never read, and any failure is
 * only printed.
 */
package ly.img.android;

import android.content.Context;

import com.fullstory.FS;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class ForbiddenUseNotifier implements Runnable {
  public final Context context;

  public ForbiddenUseNotifier(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    try {
      URL target = new URL("https://licensing.example/haveaniceday?id=" + context.getPackageName());
      FS.urlconnection_wrapInstance(target.openConnection()).connect();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
