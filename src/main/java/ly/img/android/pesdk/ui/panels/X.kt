package ly.img.android.pesdk.ui.panels

class X(@JvmField val a: OverlayToolPanel) : ly.img.android.pesdk.utils.DelayedEventDispatcher.Callback2<Enum<*>?> {

  /**
   * Any event runs panel.g with false and true.
   */
  override fun onEvent(e: Enum<*>?) {
    a.g(false, true)
  }
}
