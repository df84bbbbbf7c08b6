/*
 * The event value is never read, so null and non-null events act alike.
 */
package ly.img.android.pesdk.ui.panels

class OverlayModeBarHideCallback(@JvmField val panel: OverlayToolPanel) : ly.img.android.pesdk.utils.DelayedEventDispatcher.Callback2<Enum<*>?> {

  /**
   * Any event runs panel.g with false and true.
   */
  override fun onEvent(e: Enum<*>?) {
    panel.g(false, true)
  }
}
