package com.dorterel

/**
 * Settings JS gives before discovering and connecting readers.
 */
object TerminalSettings {
  /** The Stripe location that readers are discovered in and registered to. */
  var locationId: String = ""
}
