/*
 * Bridges React Native calls to the card-reader SDK and keeps the state that spans calls.
 * initialize checks runtime permissions and starts the SDK. setConnectionToken answers the token
 * callbacks the SDK left waiting. connectReader picks a reader from DiscoveryManager's last
 * discovery and builds the connection configuration for the chosen mode. Payments run through
 * retrieve, then collectPaymentMethod, then processPayment, and PaymentCancellation holds the
 * in-flight intent and cancelable so that cancelPayment and cancelRefund can reach them. Events go
 * out through sendEvent, which the emitter singletons can reach only after init has registered
 * this module.
 */
package com.dorterel

import android.Manifest
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dorterel.emitters.ModuleReferenceA
import com.dorterel.emitters.ModuleReferenceB
import com.dorterel.emitters.ModuleReferenceD
import com.dorterel.emitters.ModuleReferenceE
import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.emitters.ReaderStatusEmitter
import com.dorterel.model.DiscoveryMode
import com.dorterel.model.EventName
import com.dorterel.model.LocalErrors
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.model.ReaderDisplay
import com.dorterel.model.T2PSupport
import com.dorterel.protocol.EventSender
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.InternetReaderListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener
import com.stripe.stripeterminal.external.models.Cart
import com.stripe.stripeterminal.external.models.CartLineItem
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

/**
 * The JS bridge to the card-reader SDK. Methods answer through a Promise where JS waits for one
 * result; everything else reaches JS as the events of EventName, sent by the emitters this module
 * registers itself with.
 */
class StripePosModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), EventSender {

  /**
   * Held between initialize and the permission answer. initSdk and onPermissionDenied each settle
   * it once and then clear it, so a later call on either of them leaves nothing to settle.
   */
  private var initPromise: Promise? = null

  /**
   * ReaderListener delegates MobileReaderListener to this forwarder and also routes the disconnect
   * and install-finished callbacks to it by hand, so every reader type's events go through one
   * place.
   */
  private val readerEventForwarder = ReaderEventForwarder()

  /** Answers installUpdate's promise when the reader has finished installing. */
  private var softwareUpdateCallback: SoftwareUpdateCallback? = null

  /**
   * One listener for every kind of reader: the forwarder's events, plus the end of an update
   * started by installUpdate.
   */
  private inner class ReaderListener : MobileReaderListener by readerEventForwarder, TapToPayReaderListener, InternetReaderListener {
    /**
     * Sends the disconnect to the forwarder whichever kind of reader reported it.
     */
    override fun onDisconnect(reason: DisconnectReason) = readerEventForwarder.onDisconnect(reason)

    /**
     * The event is forwarded first and then installUpdate's promise is settled. When no
     * installUpdate is pending, the callback is null and only the forwarding happens.
     */
    override fun onFinishInstallingUpdate(update: ReaderSoftwareUpdate?, e: TerminalException?) {
      readerEventForwarder.onFinishInstallingUpdate(update, e)
      softwareUpdateCallback?.invoke(update, e)
      // Cleared after use, so a later install-finished report settles nothing twice.
      softwareUpdateCallback = null
    }
  }

  /**
   * One instance is given to every connection configuration built in connectReader.
   */
  private val readerListener = ReaderListener()

  /**
   * Registers this module with each emitter singleton so that their events reach sendEvent.
   * invalidate clears the same list.
   */
  init {
    listOf(
      ModuleReferenceA.INSTANCE, ModuleReferenceB.INSTANCE, ReaderStatusEmitter.INSTANCE,
      ModuleReferenceD.INSTANCE, ModuleReferenceE.INSTANCE, PaymentEventEmitter
    ).forEach { it.setModule(this) }
  }

  override fun getName() = NAME

  /**
   * Clears the module from the same emitters registered in init, so they stop holding this module
   * after teardown.
   */
  override fun invalidate() {
    listOf(
      ModuleReferenceA.INSTANCE, ModuleReferenceB.INSTANCE, ReaderStatusEmitter.INSTANCE,
      ModuleReferenceD.INSTANCE, ModuleReferenceE.INSTANCE, PaymentEventEmitter
    ).forEach { it.setModule(null) }
  }

  /**
   * The JS event name is the enum entry's name, so EventName.onReaderConnected is received as
   * "onReaderConnected".
   */
  override fun sendEvent(eventName: EventName, writableMap: WritableMap) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName.name, writableMap)
  }

  /**
   * Android 12 (S) and later also need the Bluetooth scan and connect runtime permissions; earlier
   * versions need fine location only.
   */
  private fun requiredPermissions(): List<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
      listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

  /**
   * Initializes the SDK once its permissions are granted; otherwise asks for them, and the answer
   * comes back through StripePosPackage.onRequestPermissionsResult.
   */
  @ReactMethod
  fun initialize(promise: Promise) {
    // Saved before the check because the answer may arrive later, through the permission result
    // rather than this call.
    initPromise = promise
    // Only permissions not yet granted are requested. For example, on Android 12 with location
    // already granted, missing holds just the two Bluetooth permissions.
    val missing = requiredPermissions().filter {
      reactApplicationContext.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }
    val activity = currentActivity
    when {
      missing.isEmpty() -> initSdk()
      // Without an activity the permission prompt cannot be shown, so the promise is rejected as
      // denied.
      activity == null -> onPermissionDenied()
      else -> activity.requestPermissions(missing.toTypedArray(), PERMISSIONS_REQUEST_CODE)
    }
  }

  /**
   * Takes the saved promise and clears it before starting, so the promise settles once. When the
   * SDK is already initialized, it resolves true without initializing again. A TerminalException
   * becomes a rejection with the LocalErrors code from mapErrorCode.
   */
  fun initSdk() {
    val promise = initPromise
    initPromise = null
    try {
      if (!Terminal.isInitialized()) {
        // TokenCallbackProvider supplies connection tokens to the SDK, and the callbacks it leaves
        // pending are answered by setConnectionToken.
        Terminal.initTerminal(reactApplicationContext.applicationContext, LogLevel.VERBOSE, TokenCallbackProvider, TerminalStatusListener())
      }
      promise?.resolve(true)
    } catch (e: TerminalException) {
      promise?.reject(ReaderUtils.mapErrorCode(e.errorCode).errorCode.toString(), e.errorMessage)
    }
  }

  /**
   * Rejects the saved promise and clears it. When initialize left no promise, it does nothing.
   */
  fun onPermissionDenied() {
    initPromise?.reject(LocalErrors.BLUETOOTH_PERMISSION_DENIED.errorCode.toString(), "Permissions denied")
    initPromise = null
  }

  /**
   * JS's answer to onCallForToken: the token fetched from the backend for that callback id, or an
   * error message when it could not get one.
   */
  @ReactMethod
  fun setConnectionToken(callbackId: String, token: String?, errorMessage: String?) {
    // Removing the entry means each callback is answered at most once; an unknown or already
    // answered id returns without effect.
    val callback = TokenCallbackProvider.pendingCallbacks.remove(callbackId) ?: return
    // A null token and an empty token both count as failure. A null error message falls back to
    // "No connection token".
    if (token.isNullOrEmpty()) {
      callback.onFailure(ConnectionTokenException(errorMessage ?: "No connection token"))
    } else {
      callback.onSuccess(token)
    }
  }

  @ReactMethod
  fun setLocationId(locationId: String) {
    // connectReader reads this for Bluetooth and Tap to Pay connections but not for internet ones,
    // so it has to be set before connecting those.
    TerminalSettings.locationId = locationId
  }

  /**
   * Whether this phone can be its own reader (discovery mode "local"): Tap to Pay needs Android 11
   * and an enabled NFC adapter.
   */
  @ReactMethod
  fun checkTapToPaySupport(promise: Promise) {
    val nfcAdapter = NfcAdapter.getDefaultAdapter(reactApplicationContext)
    // The checks run in order and the first failing reason is reported. For example, an Android 10
    // phone gets UNSUPPORTED_ANDROID_VERSION even if it has NFC.
    val support = when {
      Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> T2PSupport(false, LocalErrors.UNSUPPORTED_ANDROID_VERSION)
      nfcAdapter == null -> T2PSupport(false, LocalErrors.UNAVAILABLE_NFC_ADAPTER)
      !nfcAdapter.isEnabled -> T2PSupport(false, LocalErrors.NFC_DISABLED)
      else -> T2PSupport(true, null)
    }
    // error carries the LocalErrors code, or null when the phone is supported.
    promise.resolve(Arguments.makeNativeMap(mapOf("isSupported" to support.isSupported, "error" to support.error?.errorCode)))
  }

  @ReactMethod
  fun discoverReaders(discoveryMode: String?) {
    // The readers found are kept in DiscoveryManager.discoveredReaders, which connectReader
    // searches by serial number.
    DiscoveryManager.startDiscovery(discoveryMode)
  }

  @ReactMethod
  fun cancelDiscovery() {
    // When discoveryCancelable is null, the call does nothing.
    DiscoveryManager.discoveryCancelable?.cancel(CancelDiscoveryCallback())
  }

  /**
   * Connects one of the readers of the last discovery, found by its serial number.
   */
  @ReactMethod
  fun connectReader(serialNumber: String, discoveryMode: String?) {
    // A null list, either before any discovery or after disconnectReader cleared it, gives null,
    // just as an unknown serial number does.
    val reader = DiscoveryManager.discoveredReaders?.firstOrNull { it.serialNumber == serialNumber }
    if (!Terminal.isInitialized() || reader == null) {
      // Failures are reported as an event because connectReader has no promise. An uninitialized
      // SDK gives TERMINAL_NOT_INITIALIZED, and a reader that was not found gives
      // NOT_CONNECTED_TO_READER.
      val error = if (Terminal.isInitialized()) LocalErrors.NOT_CONNECTED_TO_READER else LocalErrors.TERMINAL_NOT_INITIALIZED
      sendEvent(
        EventName.onConnectionFailed,
        Arguments.makeNativeMap(mapOf("code" to error.errorCode, "message" to "Reader $serialNumber was not discovered"))
      )
      return
    }
    // discoveryMode is compared with DiscoveryMode's stringName values; null or any other string
    // connects over Bluetooth.
    val config = when (discoveryMode) {
      DiscoveryMode.LOCAL.stringName ->
        ConnectionConfiguration.TapToPayConnectionConfiguration(TerminalSettings.locationId, true, readerListener)
      DiscoveryMode.INTERNET.stringName ->
        ConnectionConfiguration.InternetConnectionConfiguration(false, readerListener)
      else ->
        ConnectionConfiguration.BluetoothConnectionConfiguration(TerminalSettings.locationId, true, readerListener)
    }
    // The outcome comes back through ReaderConnectionCallback rather than straight to JS.
    Terminal.getInstance().connectReader(reader, config, ReaderConnectionCallback())
  }

  @ReactMethod
  fun disconnectReader(promise: Promise) {
    if (!Terminal.isInitialized()) {
      rejectNotInitialized(promise)
      return
    }
    Terminal.getInstance().disconnectReader(InvokingCallback { e ->
      if (e == null) {
        // Clearing the discovered list means a new discovery is needed before connectReader can
        // find a reader again.
        DiscoveryManager.discoveredReaders = null
        promise.resolve(true)
      } else {
        promise.reject(ReaderUtils.mapErrorCode(e.errorCode).errorCode.toString(), e.errorMessage)
      }
    })
  }

  @ReactMethod
  fun getConnectionStatus(promise: Promise) {
    if (!Terminal.isInitialized()) {
      rejectNotInitialized(promise)
      return
    }
    val terminal = Terminal.getInstance()
    // reader is null when nothing is connected; otherwise getReaderObject fills every field with a
    // default where the SDK gave none.
    promise.resolve(
      Arguments.makeNativeMap(
        mapOf(
          "connectionStatus" to terminal.connectionStatus.name,
          "paymentStatus" to terminal.paymentStatus.name,
          "reader" to terminal.connectedReader?.let { ReaderUtils.asMap(ReaderUtils.getReaderObject(it)) },
        )
      )
    )
  }

  private fun rejectNotInitialized(promise: Promise) {
    promise.reject(LocalErrors.TERMINAL_NOT_INITIALIZED.errorCode.toString(), "Terminal is not initialized")
  }

  /**
   * status is null when the intent has none; amount and currency are passed on as the SDK gives
   * them.
   */
  private fun paymentIntentMap(paymentIntent: PaymentIntent) = Arguments.makeNativeMap(
    mapOf(
      "paymentIntentId" to paymentIntent.id,
      "status" to paymentIntent.status?.name,
      "amount" to paymentIntent.amount,
      "currency" to paymentIntent.currency,
    )
  )

  /**
   * The first step shared by retrievePaymentIntent, collectPaymentMethod and refundPayment. It
   * emits the RetrievePayment step, then fetches the intent and routes the result to onSuccess or
   * onFailure through a CallbackHolder.
   */
  private fun retrieve(clientSecret: String, onFailure: (TerminalException) -> Unit, onSuccess: (PaymentIntent) -> Unit) {
    PaymentEventEmitter.sendPaymentStatusEvent(PaymentStatus2.PaymentStepOnly(PaymentStep.RetrievePayment))
    Terminal.getInstance().retrievePaymentIntent(
      clientSecret,
      PaymentIntentCallbackAdapter(PaymentCancellation.CallbackHolder().apply {
        this.onSuccess = onSuccess
        this.onFailure = onFailure
      })
    )
  }

  private fun reject(promise: Promise, e: TerminalException) {
    // toLocalError gives the same LocalErrors entry as mapErrorCode.
    promise.reject(ReaderUtils.toLocalError(e.errorCode).errorCode.toString(), e.errorMessage)
  }

  @ReactMethod
  fun retrievePaymentIntent(clientSecret: String, promise: Promise) {
    if (!Terminal.isInitialized()) {
      rejectNotInitialized(promise)
      return
    }
    // On failure, JS hears about it twice: an error event is sent and the promise is rejected.
    retrieve(clientSecret, { e ->
      RetrievePaymentErrorEmitter().invoke(e)
      reject(promise, e)
    }) { paymentIntent -> promise.resolve(paymentIntentMap(paymentIntent)) }
  }

  /**
   * Retrieves the payment intent of the client secret and collects a card for it on the reader;
   * the collected intent waits for processPayment (or cancelPayment).
   */
  @ReactMethod
  fun collectPaymentMethod(clientSecret: String, promise: Promise) {
    if (!Terminal.isInitialized()) {
      rejectNotInitialized(promise)
      return
    }
    retrieve(clientSecret, { e ->
      RetrievePaymentErrorEmitter().invoke(e)
      reject(promise, e)
    }) { paymentIntent ->
      PaymentCancellation.pendingPaymentIntent = paymentIntent
      PaymentEventEmitter.sendPaymentStatusEvent(PaymentStatus2.PaymentStepOnly(PaymentStep.CollectPaymentMethod))
      // The returned cancelable is kept for cancelPayment and cancelRefund, and both callbacks
      // below clear it once collection ends.
      PaymentCancellation.pendingCancelable = Terminal.getInstance().collectPaymentMethod(
        paymentIntent,
        PaymentIntentCallbackAdapter(PaymentCancellation.CallbackHolder().apply {
          // The collected intent replaces the retrieved one, and it is the one processPayment
          // confirms.
          onSuccess = { collected ->
            PaymentCancellation.pendingCancelable = null
            PaymentCancellation.pendingPaymentIntent = collected
            promise.resolve(paymentIntentMap(collected))
          }
          // pendingPaymentIntent is left unchanged on failure.
          onFailure = { e ->
            PaymentCancellation.pendingCancelable = null
            CollectPaymentMethodErrorHandler().invoke(e)
            reject(promise, e)
          }
        })
      )
    }
  }

  @ReactMethod
  fun processPayment(promise: Promise) {
    // Reads the intent that collectPaymentMethod stored.
    val paymentIntent = PaymentCancellation.pendingPaymentIntent
    if (!Terminal.isInitialized() || paymentIntent == null) {
      // An uninitialized SDK is reported with the same NO_PAYMENT_INTENT code as a missing intent.
      promise.reject(LocalErrors.NO_PAYMENT_INTENT.errorCode.toString(), "No collected payment intent")
      return
    }
    PaymentEventEmitter.sendPaymentStatusEvent(PaymentStatus2.PaymentStepOnly(PaymentStep.ProcessPayment))
    Terminal.getInstance().confirmPaymentIntent(
      paymentIntent,
      PaymentIntentCallbackAdapter(PaymentCancellation.CallbackHolder().apply {
        // Clearing the stored intent means a second processPayment is rejected with
        // NO_PAYMENT_INTENT.
        onSuccess = { processed ->
          PaymentCancellation.pendingPaymentIntent = null
          promise.resolve(paymentIntentMap(processed))
        }
        // On failure the intent stays stored, so processPayment can be called again or the payment
        // can be cancelled.
        onFailure = { e ->
          ProcessPaymentCallbacks(0).invoke(e)
          reject(promise, e)
        }
      })
    )
  }

  /**
   * Stops collecting the card, then cancels the payment intent; with nothing being collected it
   * cancels the intent at once. The outcome reaches JS on onCancelPayment.
   */
  @ReactMethod
  fun cancelPayment() {
    val cancelable = PaymentCancellation.pendingCancelable
    // A completed cancelable means collection has already ended, so the intent itself is cancelled
    // instead.
    if (cancelable != null && !cancelable.isCompleted) {
      cancelable.cancel(CancelPaymentCallback())
    } else {
      PaymentCancellation.cancelPendingPaymentIntent()
    }
  }

  /**
   * Card-present refund of the payment of the client secret; the steps and the result reach JS on
   * onSwitchPaymentStep and onRefundPayment.
   */
  @ReactMethod
  fun refundPayment(clientSecret: String, amount: Double, currency: String) {
    // refundPayment has no promise, so the uninitialized case is also reported only as a step
    // error on the events.
    if (!Terminal.isInitialized()) {
      PaymentEventEmitter.sendPaymentStatusEvent(
        PaymentStatus2.PaymentStepError(PaymentStep.RefundPayment, LocalErrors.TERMINAL_NOT_INITIALIZED, null)
      )
      return
    }
    // RefundPaymentCallback receives the retrieved intent together with the amount and currency to
    // refund.
    retrieve(clientSecret, RetrievePaymentFailureHandler(), RefundPaymentCallback(amount, currency))
  }

  @ReactMethod
  fun cancelRefund() {
    // Uses the same pendingCancelable that collectPaymentMethod sets; when it is null, nothing
    // happens.
    PaymentCancellation.pendingCancelable?.cancel(CancelRefundCallback())
  }

  /**
   * Installs the connected reader's available update; the promise settles when the install ends
   * (at once, with null, when there is no update).
   */
  @ReactMethod
  fun installUpdate(promise: Promise) {
    // An uninitialized SDK is treated the same as having no connected reader.
    val reader = if (Terminal.isInitialized()) Terminal.getInstance().connectedReader else null
    if (reader == null) {
      promise.reject(LocalErrors.NOT_CONNECTED_TO_READER.errorCode.toString(), "No reader is connected")
      return
    }
    val callback = SoftwareUpdateCallback(promise)
    // Without an available update, the promise resolves at once through the same callback, with
    // null and no error.
    if (reader.availableUpdate == null) {
      callback.invoke(null, null)
      return
    }
    // Parked before the install starts; ReaderListener.onFinishInstallingUpdate settles it and
    // then clears it.
    softwareUpdateCallback = callback
    Terminal.getInstance().installAvailableUpdate()
  }

  /**
   * Shows the cart of the JSON (tax, total, currency, lineItems) on the reader's screen.
   */
  @ReactMethod
  fun setReaderDisplay(json: String) {
    // No result reaches JS either way, because the SDK's answer goes to NoOpCallback.
    if (!Terminal.isInitialized()) return
    val display = ReaderDisplay(json)
    // Each parsed line item becomes one CartLineItem with its display name, quantity and amount.
    val cart = Cart.Builder(display.currency, display.tax, display.total)
      .setLineItems(display.lineItems.map { CartLineItem.Builder(it.displayName, it.quantity, it.amount).build() })
      .build()
    Terminal.getInstance().setReaderDisplay(cart, NoOpCallback())
  }

  @ReactMethod
  fun clearReaderDisplay() {
    if (!Terminal.isInitialized()) return
    Terminal.getInstance().clearReaderDisplay(NoOpCallback())
  }

  companion object {
    const val NAME = "StripePos"

    /** The request code StripePosPackage.onRequestPermissionsResult answers. */
    const val PERMISSIONS_REQUEST_CODE = 9191

    @JvmStatic
    fun handleSoftwareUpdate(promise: Promise, update: ReaderSoftwareUpdate?, e: TerminalException?): Any {
      if (e != null) {
        promise.reject(ReaderUtils.mapErrorCode(e.errorCode).errorCode.toString(), e.errorMessage)
      } else {
        promise.resolve(update?.let { Arguments.makeNativeMap(mapOf("version" to it.version)) })
      }
      return Unit
    }
  }
}
