/*
 * Exposes the services held by the RNMediaManagerModule native module as extension members on
 * ReactInstanceManager and ReactContext, so native code can reach them through the React runtime.
 * Every accessor looks the module up again on each read through the current React context. Members
 * with nullable results yield null when there is no current context. The non-null ones either
 * assert with !! or cast the module, so they throw when the context or module is absent and must
 * only be read once React has initialized.
 */
package wix.com.mediamanager.commons.extensions

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactContext

import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.resource.StringProvider
import wix.com.mediamanager.downloader.models.WixDownloadManager
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.react_module.JsEventPublisher
import wix.com.mediamanager.react_module.MediaManagerReactEventEmitter
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.upload.services.WixMediaUploader
import wix.com.mediamanager.usecase.media.impl.LoadUserMediaQuotaUseCase
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer

/**
 * Get the Native Module from react context
 *
 * @param nativeModuleInterface - the interface class of the needed module
 * @return a depended react NativeModule or null react context is null
 */
internal fun <T : NativeModule> ReactInstanceManager.getNativeModule(nativeModuleInterface: Class<T>) = this.currentReactContext?.getNativeModule(nativeModuleInterface)
/**
 * Get the RNMediaManagerModule from react context
 *
 * @return the RNMediaManagerModule or null react context is null
 */
val ReactInstanceManager.RNMediaManagerModule get() = this.getNativeModule(RNMediaManagerModule::class.java)
/**
 * Get the RNMediaManagerModule from react context
 *
 * @return the RNMediaManagerModule or null react context is null
 */
val ReactContext.RNMediaManagerModule get() = this.getNativeModule(RNMediaManagerModule::class.java)

/**
 * Get the MediaManagerReactEventEmitter instance
 *
 * @return a MediaManagerReactEventEmitter instance
 */
val ReactInstanceManager.mediaManagerEventEmitter: MediaManagerReactEventEmitter
    get() = this.RNMediaManagerModule as MediaManagerReactEventEmitter

/**
 * Get the JsEventPublisher instance
 *
 * @return a JsEventPublisher instance
 */
val ReactInstanceManager.mediaManagerJsEventPublisher: JsEventPublisher
    get() = this.RNMediaManagerModule as JsEventPublisher

/**
 * Get the WixMediaPlayer instance
 *
 * @return a singleton WixMediaPlayer instance
 */
val ReactInstanceManager.WixMediaPlayer: WixMediaPlayer
    get() = this.RNMediaManagerModule?.wixMediaManagerPlayer!!

/**
 * Get the AppConfigProvider instance
 *
 * @return AppConfigProvider as given in runtime
 */
val ReactInstanceManager.AppConfigProvider: AppConfigProvider
    get() = this.RNMediaManagerModule?.appConfigProvider!!

/**
 * Get the NetworkStateProvider instance
 *
 * @return NetworkStateProvider as given in runtime
 */
val ReactInstanceManager.NetworkStateProvider: NetworkStateProvider
    get() = this.RNMediaManagerModule?.networkStateProvider!!

/**
 * Get the WixMediaUploader instance
 *
 * @return WixMediaUploader a singleton WixMediaUploader instance
 */
val ReactInstanceManager.WixMediaUploader: WixMediaUploader
    get() = this.RNMediaManagerModule?.wixMediaUploader()!!

/**
 * Get the WixMediaUploader instance
 *
 * @return WixMediaUploader a singleton WixMediaUploader instance
 */
val ReactContext.WixMediaUploader: WixMediaUploader
    get() = this.RNMediaManagerModule?.wixMediaUploader()!!

/**
 * Get the RemoteMediaManagerWithLastConfig instance
 *
 * @return null or the remote MediaManager with the most updated MediaOptions.
 */
fun ReactInstanceManager.getRemoteMediaManagerWithLastConfig() = this.RNMediaManagerModule?.remoteMediaManagerWithLastConfig

/**
 * Alter the MediaOptions set usually by the default config props
 *
 * @param appMediaOptions MediaOptions to set by
 */
fun ReactInstanceManager.changeMediaOptions(appMediaOptions: MediaOptions) = this.RNMediaManagerModule?.changeMediaOptions(appMediaOptions)

/**
 * Get the MediaOptions instance set usually by the default config props
 *
 * @return current application MediaOptions
 */
val ReactInstanceManager.mediaOptions: MediaOptions
    get() = this.RNMediaManagerModule!!.mediaOptions

/**
 * Returns the module's own use case instance and throws NullPointerException when the module
 * cannot be found.
 */
val ReactInstanceManager.loadUserMediaQuotaUseCase: LoadUserMediaQuotaUseCase
    get() = this.RNMediaManagerModule!!.loadUserMediaQuotaUseCase

/**
 * Resolved afresh on every read, so a new React context yields that context's module's string
 * provider.
 */
val ReactInstanceManager.StringProvider: StringProvider
    get() = this.RNMediaManagerModule!!.stringProvider

/**
 * Get the MediaManager instance
 *
 * @return the device or remote MediaManager, or null if react context is null
 * @param isDevice boolean - if to return the device manager or the remote media manager
 */
fun ReactInstanceManager.getMediaManager(isDevice: Boolean = true): MediaManager? {
    // isDevice defaults to true, so a bare getMediaManager() returns the device manager; pass
    // false to get the remote one.
    return if (isDevice)
        // The safe call turns a missing context or module into null instead of throwing, unlike
        // the !! accessors.
        this.RNMediaManagerModule?.deviceMediaManager
    else
        this.RNMediaManagerModule?.remoteMediaManager
}

/**
 * Get the WixDownloadManager instance
 *
 * @return a singleton instance of WixDownloadManager according to the app props
 */
val ReactInstanceManager.wixDownloader: WixDownloadManager
    get() = this.RNMediaManagerModule!!.wixDownloader

/**
 * Get the BiManager instance
 *
 * @return a singleton instance of BiManager according to the app props
 */
val ReactInstanceManager.BiManager: BiManager
    get() = this.RNMediaManagerModule!!.biManager
