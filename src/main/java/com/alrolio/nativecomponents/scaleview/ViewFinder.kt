/*
 * Looks up a native view by its React tag and uses the view itself or a matching child of the
 * requested class. It clears that view's running animation and hands it to the callback just
 * before the view's next draw. A missing hierarchy manager, an unknown tag or no matching view is
 * reported once through listener.onError, and the callback is then not run.
 */
package com.alrolio.nativecomponents.scaleview

import android.view.View
import android.view.ViewGroup
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIManagerModule
import com.alrolio.nativecomponents.scaleview.sharedelement.SharedElementController
import com.alrolio.nativecomponents.scaleview.utils.ViewHierarchyManagerAccessor
import com.alrolio.utilities.ViewUtils

class ViewFinder<T : View>(private val uiManager: UIManagerModule) {
    fun performOnView(tag: Int, listener: SharedElementController.ShowListener, clazz: Class<T>, onViewFound: ViewCallback<T>) {
        val nativeViewHierarchyManager: NativeViewHierarchyManager? =
            ViewHierarchyManagerAccessor.getNativeViewHierarchyManager(uiManager)
        if (nativeViewHierarchyManager == null) {
            listener.onError()
            return
        }
        try {
            val view: View? = nativeViewHierarchyManager.resolveView(tag)
            var imageView: View?
            imageView = if (clazz.isAssignableFrom(view!!.javaClass)) {
                view
            } else {
                // The resolved view is not of the requested type; search its children
                (view as? ViewGroup)?.let { ViewUtils.findChildByClass(it, clazz) }
            }
            if (imageView == null) {
                listener.onError()
                return
            }
            imageView.clearAnimation()
            ViewUtils.runOnPreDraw(imageView) { onViewFound.run(imageView as T) }
        } catch (e: IllegalViewOperationException) {
            e.printStackTrace()
            listener.onError()
        }
    }
}
