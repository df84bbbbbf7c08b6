/*
 * Forwards start and stop to the current provider through ?. calls. With provider null both return
 * without effect, and each call uses whichever provider is set at that moment.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Holds the provider of the smart stickers' live content (e.g. the weather). The editor activity
 * starts it while it is on screen and stops it when it leaves; without a provider both do nothing.
 */
class SmartStickerConfig : ImglyState() {

  var provider: Provider? = null

  fun startProvider() {
    provider?.start()
  }

  fun stopProvider() {
    provider?.stop()
  }

  interface Provider {
    fun start()
    fun stop()
  }
}
