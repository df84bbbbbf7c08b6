/*
 * Bridges JS promises to JSON-RPC 2.0 requests sent through one HttpRpcClient, and turns responses
 * and SocketCam callbacks into device events. Every request passes through send, which numbers it.
 * call rejects the promise on an RPC error or a connection failure, and otherwise hands the params
 * to a per-method block that must resolve it. openClient stores the returned handle in
 * clientHandle and starts a waitforevent loop that re-sends itself after each response, until
 * clientHandle no longer equals the loop's handle. closeClient and invalidate end that loop by
 * zeroing the field. The extension built by startCaptureExtension reports through the three
 * listener methods, all emitted as onCaptureExtensionEvent with a type field.
 */
package com.belvomex

import com.belvomex.capture.AppCredentials
import com.belvomex.capture.CaptureError
import com.belvomex.capture.client.ClientDefaults
import com.belvomex.capture.jrpc.RpcMessage
import com.belvomex.capture.rpc.ResponseListener
import com.belvomex.capture.rpc.http.HttpRpcClient
import com.belvomex.capture.socketcam.client.CaptureExtension
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import com.fullstory.FS
import androidx.emoji2.text.q
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * The "CaptureSdk" module: JS opens its Capture client with the local Capture service, gets the
 * client's events (device arrival/removal, decoded data) as "onCaptureEvent", sets properties,
 * and starts or stops the SocketCam extension for its client handle, whose state, status and
 * errors come as "onCaptureExtensionEvent".
 */
class CaptureSdkTurboModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext),
  TurboModule,
  CaptureExtension.ResultListener,
  CaptureExtension.StatusCallback {

  private val rpcClient = HttpRpcClient(HttpRpcClient.defaultEndpoint)
  /**
   * Changed only inside synchronized(this) in send; the first request gets id 1.
   */
  private var requestId = 0
  private var extension: CaptureExtension? = null

  /**
   * Written by the JS-called methods and read inside response listeners, so volatile makes each
   * write visible to the next check in the loop.
   */
  @Volatile
  private var clientHandle = 0

  override fun getName() = NAME

  /**
   * The STATUS values match SocketCamEngine's STATUS_SCANNER_OPEN and STATUS_SCANNER_CLOSED, the
   * numbers onStatusChanged forwards as status.
   */
  override fun getConstants(): Map<String, Any> = mapOf(
    "STATE_DISCONNECTED" to 0,
    "STATE_CONNECTED" to 4,
    "STATUS_SCANNER_OPEN" to 1,
    "STATUS_SCANNER_CLOSED" to 0
  )

  /** appInfo: appId ("android:" + package), developerId, appKey. Resolves the client handle. */
  @ReactMethod
  fun openClient(appInfo: ReadableMap, promise: Promise) {
    val params = JSONObject()
      .put("appId", appInfo.getString("appId"))
      .put("developerId", appInfo.getString("developerId"))
      .put("appKey", appInfo.getString("appKey"))
    call("openclient", params, promise) { result ->
      val handle = result.getInt("handle")
      // Stored before the loop starts so that the loop's first response passes its handle check.
      clientHandle = handle
      waitForEvent(handle)
      promise.resolve(handle)
    }
  }

  /** Closes the client opened by openClient; its event loop ends with it. */
  @ReactMethod
  fun closeClient(promise: Promise) {
    val handle = clientHandle
    // Zeroed before close is sent, so a waitforevent response that arrives afterwards fails the
    // handle check and the loop stops instead of waiting again on a closed handle; with no client
    // opened, handle 0 is sent.
    clientHandle = 0
    call("close", JSONObject().put("handle", handle), promise) { promise.resolve(true) }
  }

  /** property: {id, type, value}, as Capture defines it. Resolves the property Capture returns. */
  @ReactMethod
  fun setProperty(handle: Double, property: ReadableMap, promise: Promise) {
    // The handle comes from JS as a Double and is truncated by toInt, e.g. 3.0 becomes 3; the
    // whole property map becomes the JSON property object.
    val params = JSONObject().put("handle", handle.toInt()).put("property", JSONObject(property.toHashMap() as Map<*, *>))
    call("setproperty", params, promise) { result ->
      promise.resolve(toMap(result.optJSONObject("property") ?: JSONObject()))
    }
  }

  @ReactMethod
  fun getProperty(handle: Double, property: ReadableMap, promise: Promise) {
    val params = JSONObject().put("handle", handle.toInt()).put("property", JSONObject(property.toHashMap() as Map<*, *>))
    call("getproperty", params, promise) { result ->
      promise.resolve(toMap(result.optJSONObject("property") ?: JSONObject()))
    }
  }

  /** Starts SocketCam for the client handle, with the same appInfo as the client's. */
  @ReactMethod
  fun startCaptureExtension(appInfo: ReadableMap, clientHandle: Double, promise: Promise) {
    try {
      val builder = CaptureExtension.Builder()
      builder.context = WeakReference(reactApplicationContext)
      // The parameter shadows the field, so the extension uses the handle JS passes, not the
      // stored one.
      builder.clientHandle = clientHandle.toInt()
      builder.credentials = AppCredentials(
        appInfo.getString("appKey"),
        appInfo.getString("appId"),
        appInfo.getString("developerId")
      )
      builder.listener = this
      builder.statusCallback = this
      val built = builder.build()
      // The field is assigned before start(); if start throws, the field still holds this
      // extension while the promise is rejected.
      extension = built
      built.start()
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("CAPTURE_EXTENSION", e.message, e)
    }
  }

  @ReactMethod
  fun stopCaptureExtension(promise: Promise) {
    // The call acts on the last extension built; with none, nothing stops and the promise still
    // resolves true.
    extension?.stop()
    promise.resolve(true)
  }

  /** The host is going away: the event loop ends and SocketCam stops. */
  override fun invalidate() {
    // Zeroing the handle makes the event loop stop at its next response.
    clientHandle = 0
    extension?.stop()
    super.invalidate()
  }

  override fun onStateChange(state: ClientDefaults) {
    val event = Arguments.createMap()
    event.putString("type", "stateChange")
    event.putInt("state", state.value)
    emit(EXTENSION_EVENT, event)
  }

  override fun onError(error: CaptureError) {
    val event = Arguments.createMap()
    event.putString("type", "error")
    event.putInt("code", error.code)
    event.putString("message", error.message)
    emit(EXTENSION_EVENT, event)
  }

  override fun onStatusChanged(state: Int) {
    val event = Arguments.createMap()
    event.putString("type", "status")
    event.putInt("status", state)
    emit(EXTENSION_EVENT, event)
  }

  /** Waits for the next event of the client; a wait timeout (code 1) just waits again. */
  private fun waitForEvent(handle: Int) {
    send("waitforevent", JSONObject().put("handle", handle), object : ResponseListener {
      override fun onResponse(res: String) {
        // A stale handle (closed, invalidated or replaced by a newer openClient) ends this loop
        // without re-sending.
        if (handle != clientHandle) return
        val message = q.d(res)
        val error = message.error
        // A successful event is emitted; a response with neither error nor params just waits again
        // without emitting.
        if (error == null && message.params != null) {
          emit(CAPTURE_EVENT, toMap(message.params))
        } else if (error != null && error.code != 1) {
          FS.log_d(NAME, "waitforevent ended : error = " + error.code)
          return
        }
        waitForEvent(handle)
      }

      // A transport failure does not re-send, so events stop until openClient runs again.
      override fun onError() {
        FS.log_d(NAME, "waitforevent failed")
      }
    })
  }

  private fun call(method: String, params: JSONObject, promise: Promise, onResult: (JSONObject) -> Unit) {
    send(method, params, object : ResponseListener {
      override fun onResponse(res: String) {
        val message: RpcMessage = q.d(res)
        val error = message.error
        if (error != null) {
          // The Capture code becomes the promise's code string, e.g. -15 becomes "-15".
          promise.reject(error.code.toString(), error.message)
        } else {
          onResult(message.params ?: JSONObject())
        }
      }

      override fun onError() {
        // A transport failure always rejects with this fixed code, whatever the method.
        promise.reject("-32500", "Connection error")
      }
    })
  }

  private fun send(method: String, params: JSONObject, listener: ResponseListener) {
    // The increment happens under the lock, so two concurrent sends never share an id.
    val id = synchronized(this) { ++requestId }
    val request = JSONObject().put("id", id).put("jsonrpc", "2.0").put("method", method).put("params", params)
    rpcClient.send(request.toString(), listener)
  }

  private fun emit(eventName: String, event: WritableMap) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, event)
  }

  companion object {
    const val NAME = "CaptureSdk"
    const val CAPTURE_EVENT = "onCaptureEvent"
    const val EXTENSION_EVENT = "onCaptureExtensionEvent"

    /**
     * makeNativeMap takes plain maps and lists; the cast holds because toPlain returns a Map for a
     * JSONObject.
     */
    private fun toMap(json: JSONObject): WritableMap = Arguments.makeNativeMap(toPlain(json) as Map<String, Any>)

    private fun toPlain(value: Any?): Any? = when (value) {
      is JSONObject -> value.keys().asSequence().associateWith { toPlain(value.opt(it)) }
      is JSONArray -> (0 until value.length()).map { toPlain(value.opt(it)) }
      // JSONObject.NULL becomes null, e.g. {"a":null} gives a map with a mapped to null.
      JSONObject.NULL -> null
      else -> value
    }
  }
}
