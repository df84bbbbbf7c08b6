// Stand-in for Stripe Terminal Android 4.x DiscoveryConfiguration/ConnectionConfiguration: how to find and join a reader.
package com.stripe.stripeterminal.external.models

import com.stripe.stripeterminal.external.callable.InternetReaderListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener

sealed class DiscoveryConfiguration(val isSimulated: Boolean) {
    class BluetoothDiscoveryConfiguration(val timeout: Int = 0, isSimulated: Boolean = false) :
        DiscoveryConfiguration(isSimulated)

    class InternetDiscoveryConfiguration(val location: String? = null, isSimulated: Boolean = false) :
        DiscoveryConfiguration(isSimulated)

    class TapToPayDiscoveryConfiguration(isSimulated: Boolean = false) : DiscoveryConfiguration(isSimulated)
}

sealed class ConnectionConfiguration {
    class BluetoothConnectionConfiguration(
        val locationId: String,
        val autoReconnectOnUnexpectedDisconnect: Boolean = true,
        val bluetoothReaderListener: MobileReaderListener,
    ) : ConnectionConfiguration()

    class InternetConnectionConfiguration(
        val failIfInUse: Boolean = false,
        val internetReaderListener: InternetReaderListener,
    ) : ConnectionConfiguration()

    class TapToPayConnectionConfiguration(
        val locationId: String,
        val autoReconnectOnUnexpectedDisconnect: Boolean = true,
        val tapToPayReaderListener: TapToPayReaderListener,
    ) : ConnectionConfiguration()
}
