/*
 * Callback that receives the view of type T found by ViewFinder.
 */
package com.alrolio.nativecomponents.scaleview

abstract class ViewCallback<T> {
    abstract fun run(view: T)
}
