/*
 * Immutable result of placeRow: anchor mode, inset, and pixel frame.
 */
package com.reactnativenavigation.customrow

data class Placement(
  val anchorMode: BottomTabsCustomRowLayout.AnchorMode,
  val rowSafeBottomInsetPx: Int,
  val left: Int,
  val top: Int,
  val width: Int,
  val height: Int,
)
