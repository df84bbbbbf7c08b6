/*
 * Connects a SocketCam client to a capture session that is already open. The builder checks for a
 * context and a client handle, then takes app credentials either as given or from the manifest
 * meta-data. It keeps one static shared instance and registers a broadcast receiver for
 * connection-state intents. start() creates and connects a SocketCamClient for the current handle,
 * stop() disconnects and drops it, and restart() runs start() again with a new handle only if
 * start() was called earlier. loadMap reads integer maps stored as JSON in shared preferences and
 * keeps each one in memory per key.
 */
package com.belvomex.capture.socketcam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fullstory.FS;
import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.client.ClientDefaults;
import com.belvomex.capture.client.LogSettings;
import com.belvomex.capture.socketcam.utilities.DataSourceSharedPreferences;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.TroyMessage;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Using the CaptureExtension
 *
 * <p>The CaptureExtension must be created with the help of the builder that is provided.</p>
 * <p>Creating a CaptureExtension instance is possible only if the context and client handle
 * are provided.</p>
 *
 * <p>Credentials to be used in the CaptureExtension can be passed specifically, otherwise
 * CaptureExtension will load the credentials from the application's manifest meta data. If the
 * credentials are not found there, an exception will be thrown.</p>
 *
 * <p>Default property values can be provided during the creation of CaptureExtension instance.
 * The parameter that can be initialized are the scope, listener, status listeners.</p>
 */
public final class CaptureExtension {

  private static final String TAG = "CaptureExtension";

  public WeakReference<Context> context;
  public int clientHandle;
  public ExtensionScope scope;
  public ResultListener listener;
  public SocketCamClient reverseClient;
  public StatusCallback statusCallback;
  public LogSettings captureClient;
  public boolean started;

  /**
   * The extension that ConnectionStateReceiver acts on; build() replaces it whenever a different
   * client handle is built, so the receiver only drives the latest one.
   */
  public static CaptureExtension instance;

  /**
   * Memo for loadMap keyed by preference key; entries are never removed, so later preference
   * writes are not seen for a key already loaded.
   */
  public HashMap cache;

  /**
   * Builder for CaptureExtension
   */
  public static final class Builder {

    public WeakReference<Context> context;
    public int clientHandle;
    public AppCredentials credentials;
    public ExtensionScope scope;
    public ResultListener listener;
    public StatusCallback statusCallback;

    /**
     * Constructs a new instance of CaptureExtension.Builder
     */
    public Builder() {}

    /**
     * Building the CaptureExtension instance
     *
     * @return instance of CaptureExtension
     * @throws RuntimeException when the context or client handle is missing and no listener is
     * set, or when the credentials are missing from the manifest meta data
     */
    public final CaptureExtension build() {
      // Without a listener a missing context is fatal; with one, the error is reported with code
      // -589 and build() returns null.
      if (context == null) {
        String errorMessage = "Context is required while building CaptureExtension";
        if (listener == null) {
          throw new RuntimeException(errorMessage);
        }
        listener.onError(new CaptureError(
          -589,
          errorMessage
        ));
        return null;
      }

      if (clientHandle == 0) {
        String errorMessage =
          "Invalid client handle. Client handle is available as a result of opening Capture";
        if (listener == null) {
          throw new RuntimeException(errorMessage);
        }
        listener.onError(new CaptureError(
          -590,
          errorMessage
        ));
      }
      // check if there is already CaptureExtension instance exists
      if (instance != null && instance.clientHandle == clientHandle) {
        // A matching handle returns the existing instance and only swaps its context; the scope,
        // listener, callback and credentials set on this builder are not applied.
        SentryLogcatAdapter.w(TAG, "Returning the existing instance of CaptureExtension");
        instance.context = context;
        return instance;
      }

      LogSettings captureClient = new LogSettings();

      // start with the default credentials
      captureClient.capture = AppCredentials.DEFAULT;
      // initialize capture client with empty log settings.
      captureClient.levels = Collections.emptyMap();

      // The application context is used only for the package and meta-data lookups; the receiver
      // below is registered on the caller's context.
      Context ctx = context.get().getApplicationContext();
      //If credentials are not explicitly specific, then try to load them from manifest
      if (credentials == null) {
        String pckgName = ctx.getPackageName();
        Bundle metaData;
        try {
          metaData = ctx.getPackageManager().
            getApplicationInfo(pckgName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
          // A missing entry for the app's own package is rethrown unchecked, so build() fails
          // instead of continuing without credentials.
          throw new RuntimeException(e);
        }
        String appKey = metaData.getString("com.belvomex.capture.APP_KEY", "");
        String developerId = metaData.getString("com.belvomex.capture.DEVELOPER_ID", "");
        // The app id comes from the package name, e.g. package "com.example.app" gives
        // "android:com.example.app".
        String appId = "android:" + pckgName;
        if (developerId == null || appKey == null) {
          throw new RuntimeException("Appkey parameters are missing from meta data while building CaptureExtension");
        }
        credentials = new AppCredentials(appKey, appId, developerId);
      }

      // By this point credentials is either the builder's value or was just built from meta-data,
      // so AppCredentials.DEFAULT never reaches the extension.
      captureClient.capture = credentials;

      CaptureExtension extension = new CaptureExtension(
        context,
        clientHandle,
        scope,
        listener,
        captureClient,
        statusCallback
      );

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.belvomex.capture.android.INTENT_CAPTURE_CONNECTION_STATE");
      ConnectionStateReceiver connectionStateReceiver = new ConnectionStateReceiver();
      // From API 33 a receiver registered at runtime must declare whether it is exported;
      // RECEIVER_EXPORTED lets broadcasts from outside this app be delivered.
      if (Build.VERSION.SDK_INT >= 33 /*Build.VERSION_CODES.TIRAMISU*/) {
        context.get().registerReceiver(
          connectionStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
      } else {
        context.get().registerReceiver(connectionStateReceiver, intentFilter);
      }
      // Each new instance registers its own receiver before becoming the shared instance.
      instance = extension;
      return extension;
    }
  }

  private CaptureExtension(
    WeakReference<Context> context,
    int clientHandle,
    ExtensionScope scope,
    ResultListener resultListener,
    LogSettings captureClient,
    StatusCallback statusCallback
  ) {
    // started stays false until start(), so restart intents that arrive before start() do nothing.
    this.started = false;
    this.cache = new HashMap();
    this.context = context;
    this.captureClient = captureClient;
    this.clientHandle = clientHandle;
    this.scope = scope;
    this.listener = resultListener;
    this.statusCallback = statusCallback;
  }

  /**
   * Starts the Socket Camera services.
   */
  public final void start() {
    started = true;
    FS.log_d(TAG,"SocketCam: start : creating reverse client : client handle = " + Integer.toString(clientHandle));
    // A client is only created when none exists or the handle changed. For example, after stop()
    // the client is null, so restart with the same handle 7 reconnects; while connected with
    // handle 7 the call only logs.
    if (reverseClient == null || reverseClient.clientId != clientHandle) {
      reverseClient = new SocketCamClient(
        context,
        captureClient,
        clientHandle,
        scope,
        statusCallback
      );

      // The listener is set before connect() so callbacks raised while connecting reach this
      // extension.
      reverseClient.setListener(this);

      reverseClient.connect();
    } else {
      FS.log_d(TAG, "SocketCam: start : use existing mReverseClient");
    }
  }

  /**
   * Values are stored as a JSON object of names to ints, e.g. {"a":1,"b":2} gives {a=1, b=2}. A
   * cache hit returns the same map object, so a caller's changes are seen by later calls.
   */
  public final HashMap<String, Integer> loadMap(String key){
    if(cache.get(key) != null) return (HashMap<String, Integer>) cache.get(key);
    DataSourceSharedPreferences dataSource = new DataSourceSharedPreferences(context.get());
    HashMap<String, Integer> storeMap = new HashMap<>();
    String store = dataSource.getString(key, null);
    if (store != null) {
      try {
        storeMap = new HashMap<>();
        JSONObject jsonObjectStore = new JSONObject(store);
        Iterator<String> keysStore = jsonObjectStore.keys();
        while (keysStore.hasNext()) {
          String keyStore = keysStore.next();
          Integer valueStore = jsonObjectStore.getInt(keyStore);
          storeMap.put(keyStore, valueStore);
        }
      } catch (JSONException e) {
        // Entries read before the failing key stay in the map, e.g. {"a":1,"b":"x"} can yield
        // {a=1}, and that partial map is still cached.
        FS.log_d("b",
          "JSONException while retrieving HashMap value :  json = " + store);
      }
    }
    // An absent key caches an empty map too, so a value saved later under that key is not loaded.
    cache.put(key, storeMap);
    return storeMap;
  }

  public final String getDeviceName(int deviceHandle) {
    // Device info comes from the live client's devices table, so this needs start() to have run
    // and no stop() since.
    TroyMessage result = (TroyMessage) reverseClient.devices.get(deviceHandle);
    if(result == null){
      // An unknown handle raises an Error rather than an Exception, so callers catching Exception
      // won't see it.
      throw new Error("Not registered device handle");
    }
    return result.info.name;
  }



  /**
   * Receives the state changes of the CaptureExtension
   */
  public interface StatusCallback {
    void onStatusChanged(int state);
  }

  /**
   * Receives the results of CaptureExtension operations.
   */
  public interface ResultListener {
    void onStateChange(ClientDefaults state);
    void onError(CaptureError error);
  }

  /**
   * Receives connection state intents to restart or stop CaptureExtension.
   */
  public static class ConnectionStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
      // A missing status extra reads as 0, which takes the stop path; status 3 restarts with the
      // handle from the intent and any other value is ignored.
      int status = intent.getIntExtra("EXTRA_STATUS", 0);
      int clientHandle = intent.getIntExtra("EXTRA_CLIENT_HANDLE", 0);
      FS.log_d(TAG, "ConnectionStateReceiver onReceive : status = " + status);
      switch(status) {
        case 3:
          if (instance == null) {
            SentryLogcatAdapter.e(TAG, "CaptureExtension instance is null");
          }

          // restart() only acts if start() ran earlier on this instance.
          instance.restart(clientHandle);
          break;
        case 0:
          if (instance == null) {
            SentryLogcatAdapter.e(TAG, "CaptureExtension instance is null");
          }
          instance.stop();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Stops the Socket Camera services
   */
  public void stop() {
    FS.log_d(TAG, "SocketCam: stop");
    // stop() leaves started true, so a later status-3 intent can bring the client back.
    if (reverseClient != null) {
      reverseClient.disconnect();
      reverseClient = null;
    }
  }

  /**
   * Restarts the SocketCam service if it was started previously.
   * @param handle Client handle for capture
   */
  public void restart(int handle) {
    FS.log_d(TAG, "SocketCam: restart : isStarted = " + started + " mClientHandle = " + clientHandle);
    if (started) {
      // The handle is replaced before start() so its handle comparison sees the new value and
      // builds a fresh client.
      clientHandle = handle;
      start();
    }
  }
}
