/*
 * ShowListener that ignores both error and transition-end callbacks.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

class NoOpShowListener : SharedElementController.ShowListener {
    override fun onError() {}
    override fun onShowTransitionEnd() {}
}
