/*
 * Runs reader discovery from one shared object and reports each stage to JavaScript as an event.
 * startDiscovery checks its preconditions, picks a configuration from the mode string and stores
 * the Cancelable it gets back. The SDK then pushes reader lists to onUpdateDiscoveredReaders, and
 * DiscoveryCallback ends the run. discoveryCancelable marks a run in progress and is shared with
 * both callbacks, so it must be cleared before another discovery can start.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.ModuleReferenceB
import com.dorterel.model.DiscoveryMode
import com.dorterel.model.EventName
import com.dorterel.model.LocalErrors
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException

object DiscoveryManager : DiscoveryListener {

  /**
   * Non-null from the moment discovery starts until a callback sets it back to null.
   */
  internal var discoveryCancelable: Cancelable? = null

  /**
   * Holds the latest full reader list from the SDK. Only a successful cancel resets it.
   */
  internal var discoveredReaders: List<Reader>? = null

  fun startDiscovery(discoveryMode: String?) {
    // All four conditions must hold. Any mode other than LOCAL, null included, also needs
    // isBluetoothReady.
    if (Terminal.isInitialized() && discoveryCancelable === null && (discoveryMode == DiscoveryMode.LOCAL.stringName || DeviceUtils.isBluetoothReady) && Terminal.getInstance().connectedReader == null) {
      ModuleReferenceB.module?.sendEvent(EventName.onPerformDiscovery, Arguments.makeNativeMap(emptyMap<String, Any>()))

      // A mode matching neither string, null included, falls through to Bluetooth discovery.
      val configuration: DiscoveryConfiguration = when (discoveryMode) {
        DiscoveryMode.LOCAL.stringName -> {
          DiscoveryConfiguration.TapToPayDiscoveryConfiguration(DeviceUtils.isEmulator)
        }

        DiscoveryMode.INTERNET.stringName -> {
          DiscoveryConfiguration.InternetDiscoveryConfiguration(isSimulated = DeviceUtils.isEmulator, location = TerminalSettings.locationId)
        }

        else -> {
          DiscoveryConfiguration.BluetoothDiscoveryConfiguration(0, DeviceUtils.isEmulator)
        }
      }

      // Storing the handle makes repeated startDiscovery calls do nothing until the run ends.
      discoveryCancelable = Terminal.getInstance().discoverReaders(
        configuration,
        discoveryListener = this,
        callback = DiscoveryCallback(discoveryMode)
      )
    } else if ((discoveryMode == DiscoveryMode.LOCAL.stringName || DeviceUtils.isBluetoothReady).not()) {
      // Reached when a non-LOCAL mode finds Bluetooth not ready. The error is BLUETOOTH_ERROR
      // whatever the mode.
      ModuleReferenceB.module?.sendEvent(
        EventName.onDiscoveryFailed,
        Arguments.makeNativeMap(mapOf("code" to LocalErrors.BLUETOOTH_ERROR.errorCode, "message" to "N/A"))
      )
    } else if (Terminal.isInitialized() && Terminal.getInstance().connectedReader != null) {
      // The call only reports the reader that is already connected. If none of the branches match,
      // for example while a run is in progress, nothing is sent.
      ModuleReferenceB.module?.sendEvent(EventName.onReaderConnected, DeviceUtils.createEmptyMap())
    }
  }

  /**
   * Each update replaces the cached list and sends the whole list, not only the newly found
   * readers.
   */
  override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
    discoveredReaders = readers
    val foundReaders = readers.map { reader ->
      ReaderUtils.asMap(ReaderUtils.getReaderObject(reader))
    }
    val readersMap = Arguments.makeNativeMap(mapOf("readers" to Arguments.makeNativeArray(foundReaders)))
    ModuleReferenceB.module
      ?.sendEvent(EventName.onReaderDiscovered, readersMap)
  }

  /**
   * Keeps the mode so that a restart after a timeout uses the same configuration.
   */
  class DiscoveryCallback(private val mode: String?) : Callback {
    override fun onFailure(e: TerminalException) {
      discoveryCancelable = null
      // The handle was cleared just above, so the restarted startDiscovery passes its null check.
      if (e.errorCode === TerminalErrorCode.BLUETOOTH_SCAN_TIMED_OUT) {
        // Restart the scan after a Bluetooth timeout
        startDiscovery(mode)
      } else if (e.errorCode === TerminalErrorCode.CANCELED) {
        // The two cancel codes report the same event with an empty map, just as a successful
        // CancelDiscoveryCallback does.
        ModuleReferenceB.module?.sendEvent(EventName.onDiscoveryCanceled, DeviceUtils.createEmptyMap())
      } else if (e.errorCode === TerminalErrorCode.CANCELED_DUE_TO_INTEGRATION_ERROR) {
        ModuleReferenceB.module?.sendEvent(EventName.onDiscoveryCanceled, DeviceUtils.createEmptyMap())
      } else {
        // Every other code is mapped through ReaderUtils, and a null message becomes "N/A".
        val errors = ReaderUtils.prepareTerminalError(e.errorCode)
        val errorMessage = e.errorMessage

        ModuleReferenceB.module?.sendEvent(
          EventName.onDiscoveryFailed,
          Arguments.makeNativeMap(mapOf("code" to errors.errorCode, "message" to (errorMessage ?: "N/A")))
        )
      }
    }

    override fun onSuccess() {
      // No event is sent on success, and discoveredReaders is kept.
      discoveryCancelable = null
    }
  }

}
