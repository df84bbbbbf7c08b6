/*
 * Combines two network use cases into a provider that answers online checks on demand and passes
 * state changes on to registered listeners. start() registers one internal callback through the
 * listen use case and keeps the returned Cancellable. That callback forwards each change to every
 * callback in the set. stop() cancels and clears the Cancellable so that start() can register
 * again.
 */
package wix.com.mediamanager.network.state

import android.content.Context
import wix.com.mediamanager.core.extra.Cancellable
import wix.com.mediamanager.usecase.network.NetworkUseCase
import wix.com.mediamanager.usecase.network.impl.IsOnlineUseCase
import wix.com.mediamanager.usecase.network.impl.ListenNetworkStateChangesUseCase

class AndroidNetworkStateProvider(
        private val context: Context,
        private val isOnlineUseCase: NetworkUseCase.IsOnline = IsOnlineUseCase(context),
        private val listenNetworkStateChangesUseCase: NetworkUseCase.ListenNetworkStateChanges = ListenNetworkStateChangesUseCase()
) : NetworkStateProvider {

    /**
     * Non-null only while listening; isStarted() and the guard in start() both read it.
     */
    private var listenNetworkStateCancellable: Cancellable? = null
    private val callbacks = mutableSetOf<NetworkStateProvider.OnlineStateCallback>()
    /**
     * The listen use case gets only this one callback, so adding or removing listeners never needs
     * a new registration.
     */
    private val callback = object : NetworkStateProvider.OnlineStateCallback {
        override fun onNetworkStateChanged(online: Boolean) {
            for (cb in callbacks) {
                cb.onNetworkStateChanged(online)
            }
        }
    }

    override fun isOnline(): Boolean = isOnlineUseCase.execute()

    override fun isStarted(): Boolean = listenNetworkStateCancellable != null

    override fun start() {
        // Extra start() calls do nothing, so a second registration never replaces and loses the
        // first Cancellable.
        if (listenNetworkStateCancellable != null) return
        listenNetworkStateCancellable = listenNetworkStateChangesUseCase.execute(context, callback)
    }

    fun stop() {
        listenNetworkStateCancellable?.cancel()
        listenNetworkStateCancellable = null
    }

    override fun addOnlineStateCallback(callback: NetworkStateProvider.OnlineStateCallback) {
        // The set ignores a callback that is already present, so it is notified once per change.
        callbacks.add(callback)
    }

    fun removeOnlineStateCallback(callback: NetworkStateProvider.OnlineStateCallback) {
        callbacks.remove(callback)
    }

    /**
     * Returns a copy, so changes to the returned list do not affect the registered set.
     */
    fun getOnlineStateCallbacks(): List<NetworkStateProvider.OnlineStateCallback> = callbacks.toList()
}
