package ly.img.android.pesdk.ui.panels

class X(@JvmField val a: OverlayToolPanel) : ly.img.android.pesdk.utils.D.a {

  /**
   * Any enum event runs panel.g with false and true.
   */
  override fun c(e: Enum<*>) {
    a.g(false, true)
  }
}
