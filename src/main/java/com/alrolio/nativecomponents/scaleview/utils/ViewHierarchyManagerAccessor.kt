package com.alrolio.nativecomponents.scaleview.utils

import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.UIViewOperationQueue

/**
 * Accessor for reflection methods to access internal RN components
 */
object ViewHierarchyManagerAccessor {
  /**
   * Get the NativeViewHierarchyManager of [uiManager] by reflection.
   * @return NativeViewHierarchyManager, or null if it can't be read
   */
  fun getNativeViewHierarchyManager(uiManager: UIManagerModule): NativeViewHierarchyManager? {
    try {
      // Reads the private operations queue of the UI implementation; a renamed or missing field
      // throws and ends in the null return below.
      val operationsQueue = ReflectionUtils.getDeclaredField(uiManager.uiImplementation, "mOperationsQueue") as UIViewOperationQueue
      return ReflectionUtils.getDeclaredField(operationsQueue, "mNativeViewHierarchyManager") as NativeViewHierarchyManager
    } catch (e: Exception) {
      // Any failure, including a failed cast, is only logged so callers just see null.
      e.printStackTrace()
    }
    return null
  }
}
