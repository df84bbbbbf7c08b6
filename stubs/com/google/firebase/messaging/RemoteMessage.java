// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (not served here): one push message, its data as the extras of an intent.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Unlike Firebase's RemoteMessage, keys such as from, message_type and collapse_key stay in
      // the map here.
      if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  public Intent toIntent() {
    Intent intent = new Intent();
    intent.putExtras(bundle);
    return intent;
  }
}
