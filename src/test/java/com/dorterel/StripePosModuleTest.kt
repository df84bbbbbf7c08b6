/*
 * Runs the Stripe Terminal bridge module end to end against the SDK's simulated reader and payment
 * server. It covers permissions and initialisation, Bluetooth discovery and connection,
 * collecting, processing, cancelling and refunding payments, scan restarts and reader updates.
 * Each step calls the module with a Result promise, advances the paused main looper with runFor so
 * the SDK callbacks run, then asserts on the promise and on the events emitted to JS. The helpers
 * build on each other: initialized comes before connected, and connected before collect. The
 * terminal is a process-wide singleton, so each test both starts and ends by clearing any leftover
 * reader, scan or payment.
 */
package com.dorterel

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.stripe.stripeterminal.SimulatedPaymentServer
import com.stripe.stripeterminal.SimulatedReaderDevice
import com.stripe.stripeterminal.Terminal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StripePosModuleTest {
  private lateinit var context: ReactApplicationContext
  private lateinit var stripePackage: StripePosPackage
  private lateinit var module: StripePosModule

  /** A promise that keeps what it settled with. */
  private class Result {
    var resolved: Any? = null
    var rejected: ReadableMap? = null
    /**
     * The resolve callback keeps its first argument; the reject callback's first argument is cast
     * to the error map, which the tests read for a code and a message.
     */
    val promise = PromiseImpl({ resolved = it[0] }, { rejected = it[0] as ReadableMap })
  }

  @Before
  fun setUp() {
    context = ReactApplicationContext(RuntimeEnvironment.getApplication())
    stripePackage = StripePosPackage()
    // The package must make exactly one module; single() throws otherwise.
    module = stripePackage.createNativeModules(context).single() as StripePosModule
    // An enabled adapter and a powered-on simulated reader are the defaults; one test turns the
    // reader off to get empty scans.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    SimulatedReaderDevice.poweredOn = true
    // Clears whatever an earlier test left in the shared terminal before this test starts.
    tearDown()
  }

  /** The terminal outlives a test (as the SDK outlives a React context): no reader, scan or payment is left. */
  @After
  fun tearDown() {
    if (Terminal.isInitialized() && Terminal.getInstance().connectedReader != null) {
      // The disconnect's own result is not checked; only the reader has to be gone before the next
      // test.
      module.disconnectReader(Result().promise)
    }
    module.cancelDiscovery()
    // Five seconds of looper time let the disconnect and the cancelled discovery finish their
    // callbacks.
    runFor(5)
    // These static fields would otherwise carry a pending payment into the next test.
    PaymentCancellation.pendingPaymentIntent = null
    PaymentCancellation.pendingCancelable = null
  }

  private fun runFor(seconds: Long = 0) {
    // Advances the paused main looper's clock by the given time and runs every task due by then;
    // with 0 it runs only what is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
  }

  /** The events sent to JS so far, as (name, payload). */
  private fun events() = context.jsCalls.filter { it.method == "emit" }.map { it.args[0] as String to it.args[1] as ReadableMap }

  /**
   * Payloads of a single event name, oldest first.
   */
  private fun events(name: String) = events().filter { it.first == name }.map { it.second }

  /**
   * The order of payment steps reported to JS, used to check the path that collect and process
   * took.
   */
  private fun steps() = events("onSwitchPaymentStep").map { it.getString("step") }

  private fun initialized() {
    // With the permissions granted up front, initialize resolves at once without asking, which the
    // assertion below relies on.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
      Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
    )
    val init = Result()
    module.initialize(init.promise)
    assertEquals(true, init.resolved)
  }

  /** Discovers the simulated Bluetooth reader and connects it, answering the token request as JS does. */
  private fun connected() {
    module.setLocationId("tml_simulated")
    module.discoverReaders("bluetooth")
    runFor()
    // Takes the first reader of the latest discovery report and connects to it by its serial
    // number.
    val reader = events("onReaderDiscovered").last().getArray("readers")!!.getMap(0)!!
    module.connectReader(reader.getString("serialNumber")!!, "bluetooth")
    runFor()
    // Connecting asks JS for a connection token through an event; answering with that event's
    // callbackId lets the connection go on.
    val callbackId = events("onCallForToken").last().getString("callbackId")!!
    module.setConnectionToken(callbackId, "pst_test_token", null)
    runFor()
    assertEquals(1, events("onReaderConnected").size)
  }

  private fun collect(clientSecret: String): Result {
    val collect = Result()
    module.collectPaymentMethod(clientSecret, collect.promise)
    // Two seconds give the simulated reader time to present a card, so collection can settle.
    runFor(2)
    return collect
  }

  @Test
  fun paymentRunFromPermissionsToProcessedPayment() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    context.onHostResume(activity)
    val init = Result()
    module.initialize(init.promise)
    // Without granted permissions, initialize asks for them with this request code and stays
    // pending.
    assertEquals(9191, shadowOf(activity).lastRequestedPermission.requestCode)
    // The package passes the result on to the module, and the promise resolves only then; 0 is
    // PackageManager.PERMISSION_GRANTED.
    stripePackage.onRequestPermissionsResult(9191, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0, 0, 0))
    assertEquals(true, init.resolved)
    assertTrue(Terminal.isInitialized())

    connected()
    // Only these four flow events are compared, in order, so other events between them do not
    // matter.
    assertEquals(
      listOf("onPerformDiscovery", "onReaderDiscovered", "onCallForToken", "onReaderConnected"),
      events().map { it.first }.filter { it in setOf("onPerformDiscovery", "onReaderDiscovered", "onCallForToken", "onReaderConnected") },
    )
    assertEquals("CONNECTED", events("onConnectionStatusChange").last().getString("connectionStatus"))

    val clientSecret = SimulatedPaymentServer.createPaymentIntent(1500, "usd")
    val collect = collect(clientSecret)
    assertEquals("REQUIRES_CONFIRMATION", (collect.resolved as ReadableMap).getString("status"))
    // The reader's last prompt lists the ways a card can be presented.
    assertEquals("Insert / Swipe / Tap", events("onChangeReaderMessage").last().getString("options"))

    val process = Result()
    module.processPayment(process.promise)
    runFor()
    assertEquals("SUCCEEDED", (process.resolved as ReadableMap).getString("status"))
    assertEquals(listOf("retrievePayment", "collectPaymentMethod", "requestPaymentInput", "processPayment"), steps())
  }

  @Test
  fun declinedPaymentReportsTheProcessStepError() {
    initialized()
    connected()
    // The simulated server declines this payment, as the rejection below shows.
    collect(SimulatedPaymentServer.createPaymentIntent(1505, "usd"))
    val process = Result()
    module.processPayment(process.promise)
    runFor()
    // The promise carries the code as a string, while the step event carries the same code as an
    // int.
    assertEquals("6000", process.rejected!!.getString("code"))
    val error = events("onSwitchPaymentStep").last()
    assertEquals("processPayment", error.getString("step"))
    assertEquals(6000, error.getMap("error")!!.getInt("code"))
  }

  @Test
  fun cancelPaymentStopsCollectingAndCancelsTheIntent() {
    initialized()
    connected()
    val clientSecret = SimulatedPaymentServer.createPaymentIntent(2000, "usd")
    val collect = Result()
    module.collectPaymentMethod(clientSecret, collect.promise)
    // A bare runFor() runs only what is already due, so collection is still waiting for a card
    // when the cancel arrives.
    runFor()
    module.cancelPayment()
    // Five seconds let the reader stop collecting and let the intent be cancelled on the server.
    runFor(5)

    assertEquals("2020", collect.rejected!!.getString("code"))
    assertEquals("cancelPaymentIntentFinished", events("onCancelPayment").first().getString("step"))
    val retrieved = Result()
    module.retrievePaymentIntent(clientSecret, retrieved.promise)
    runFor()
    // Retrieving the intent again confirms the cancel reached the server, not only the reader.
    assertEquals("CANCELED", (retrieved.resolved as ReadableMap).getString("status"))
  }

  @Test
  fun refundIsRefusedForAnotherCurrencyAndDoneForTheChargeCurrency() {
    initialized()
    connected()
    val clientSecret = SimulatedPaymentServer.createPaymentIntent(3000, "usd")
    collect(clientSecret)
    module.processPayment(Result().promise)
    runFor()

    // The charge was in usd, so a refund in eur is refused: the error arrives as a refundPayment
    // step and no refund event is sent.
    module.refundPayment(clientSecret, 3000.0, "eur")
    runFor(2)
    val refused = events("onSwitchPaymentStep").last()
    assertEquals("refundPayment", refused.getString("step"))
    assertEquals(999001, refused.getMap("error")!!.getInt("code"))
    assertEquals("Wrong currency", refused.getMap("error")!!.getString("message"))
    assertTrue(events("onRefundPayment").isEmpty())

    // The currency is matched without regard to case, so USD is accepted for the usd charge.
    module.refundPayment(clientSecret, 3000.0, "USD")
    runFor(2)
    assertEquals(1, events("onRefundPayment").size)

    // A second refund of the whole charge is mapped to ALREADY_REFUNDED.
    module.refundPayment(clientSecret, 3000.0, "usd")
    runFor(2)
    assertEquals(999003, events("onSwitchPaymentStep").last().getMap("error")!!.getInt("code"))
  }

  @Test
  fun bluetoothScanTimeOutRestartsDiscovery() {
    initialized()
    // With the reader off, a scan finds nothing and runs until its window closes.
    SimulatedReaderDevice.poweredOn = false
    module.discoverReaders("bluetooth")
    runFor()
    assertEquals(1, events("onPerformDiscovery").size)

    // Integer division drops the leftover milliseconds, so one second is added; with a 12500 ms
    // window, 12 + 1 = 13 seconds pass, just beyond it.
    runFor(SimulatedReaderDevice.SCAN_WINDOW_MS / 1000 + 1)
    // The timeout starts a second scan instead of reporting a failure.
    assertEquals(2, events("onPerformDiscovery").size)
    assertTrue(events("onDiscoveryFailed").isEmpty())

    module.cancelDiscovery()
    runFor()
    assertEquals(1, events("onDiscoveryCanceled").size)
    // Cancelling also clears the stored cancelable.
    assertNull(DiscoveryManager.discoveryCancelable)
  }

  @Test
  fun softwareUpdateReportsProgressAndSettlesThePromise() {
    initialized()
    connected()
    // Connecting to the simulated reader reports exactly one available update.
    assertEquals(1, events("onReportAvailableUpdate").size)
    val update = Result()
    module.installUpdate(update.promise)
    runFor(5)
    // Progress arrives as fractions, first halfway and then complete, before the single finished
    // event.
    assertEquals(listOf(0.5, 1.0), events("onReportReaderSoftwareUpdateProgress").map { it.getDouble("progress") })
    assertEquals(1, events("onReportReaderSoftwareUpdateFinished").size)
    assertEquals("2.01.00.17-SZZZ_Generic_v45-300002", (update.resolved as ReadableMap).getString("version"))
  }
}
